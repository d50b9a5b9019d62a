/*
 * Builds the community icon from a roof line, open-topped house walls, two heads of radius 1.8 and
 * two matching shoulder curves.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/** Community — a small house with two figures. */
internal object CommunityIcon : () -> ImageVector {
    /**
     * The figures are 5 apart. Their heads are centred at (9.5, 11.7) and (14.5, 11.7), and their
     * shoulders span x 7–12 and 12–17 on the floor line at y 19.5.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Community",
        autoMirror = false,
        strokes = listOf(
            "M3.5 10 12 3.5l8.5 6.5",
            "M5.5 8.5v11h13v-11",
            "M9.5 13.5a1.8 1.8 0 1 0 0-3.6 1.8 1.8 0 0 0 0 3.6Z",
            "M14.5 13.5a1.8 1.8 0 1 0 0-3.6 1.8 1.8 0 0 0 0 3.6Z",
            "M7 19.5c.3-2 1.2-3.3 2.5-3.3s2.2 1.3 2.5 3.3",
            "M12 19.5c.3-2 1.2-3.3 2.5-3.3s2.2 1.3 2.5 3.3",
        ),
    )
}
