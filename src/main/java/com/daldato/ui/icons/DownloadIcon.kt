/*
 * Builds an outline icon of a downward arrow over a baseline by passing three SVG stroke paths to
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object DownloadIcon : () -> ImageVector {
    /**
     * The tip of the arrowhead meets the end of the shaft at (12,15.5).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Download",
        filled = false,
        strokeData = listOf("M12 4.5v11", "M7.5 11l4.5 4.5 4.5-4.5", "M5 19.5h14"),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
