/*
 * Builds a downward chevron outline icon by passing one SVG stroke path to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object ExpandMoreIcon : () -> ImageVector {
    /**
     * The apex (12,15) sits 5.5 units below both ends, which mirrors ExpandLessIcon.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "ExpandMore",
        filled = false,
        strokeData = listOf("M6.5 9.5 12 15l5.5-5.5"),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
