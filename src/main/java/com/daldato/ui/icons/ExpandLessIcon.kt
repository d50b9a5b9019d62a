/*
 * Builds an upward chevron outline icon by passing one SVG stroke path to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object ExpandLessIcon : () -> ImageVector {
    /**
     * The apex is at (12,9), 5.5 units above both ends.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "ExpandLess",
        filled = false,
        strokeData = listOf("M6.5 14.5 12 9l5.5 5.5"),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
