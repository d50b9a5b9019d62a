/*
 * Builds an outline trash-can icon by passing five SVG stroke paths, with no dots or fills, to
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object DeleteIcon : () -> ImageVector {
    /**
     * The body narrows from x 6.5–17.5 at y=7 to about 8.8–15.2 at y=20, and two 5-unit strokes at
     * x=10 and x=14 sit inside it.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Delete",
        filled = false,
        strokeData = listOf(
            "M4.5 7h15",
            "M9.5 7V5a1 1 0 0 1 1-1h3a1 1 0 0 1 1 1v2",
            "M6.5 7l.8 11.6A1.5 1.5 0 0 0 8.8 20h6.4a1.5 1.5 0 0 0 1.5-1.4L17.5 7",
            "M10 11v5",
            "M14 11v5",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
