/*
 * Supplies the Unarchive icon by passing four SVG path strings to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object UnarchiveIcon : () -> ImageVector {
    /**
     * Path order matters, since fillPathIndexes and highlightPathIndexes name positions in this
     * list; both are empty here.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Unarchive",
        autoMirror = false,
        paths = listOf(
            "M4 5.5h16v4H4Z",
            "M5.5 9.5V18a1.5 1.5 0 0 0 1.5 1.5h10a1.5 1.5 0 0 0 1.5-1.5V9.5",
            "M12 17v-4.5",
            "M9.8 14.7 12 12.5l2.2 2.2",
        ),
        fillPathIndexes = emptyList(),
        highlightPathIndexes = emptyList(),
    )
}
