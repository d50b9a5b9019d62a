/*
 * Builds an outline icon of a person beside a plus sign by passing four SVG stroke paths to
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object GroupAddIcon : () -> ImageVector {
    /**
     * The last two 6-unit strokes cross at (18.5,10.5) to form the plus sign, next to the radius-3
     * head centred at (9.5,8).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "GroupAdd",
        filled = false,
        strokeData = listOf(
            "M9.5 11a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z",
            "M4 19.5c.4-2.8 2.6-4.6 5.5-4.6s5.1 1.8 5.5 4.6",
            "M18.5 7.5v6",
            "M15.5 10.5h6",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
