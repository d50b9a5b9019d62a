/*
 * Builds an outline icon of a page with a folded corner and two text lines by passing four SVG
 * stroke paths to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object DocumentIcon : () -> ImageVector {
    /**
     * Z closes the outline with a diagonal from (18,8) back to (13.5,3.5), and the second path
     * draws the fold inside that corner.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Document",
        filled = false,
        strokeData = listOf(
            "M13.5 3.5H7.5A1.5 1.5 0 0 0 6 5v14a1.5 1.5 0 0 0 1.5 1.5h9A1.5 1.5 0 0 0 18 19V8Z",
            "M13.5 3.5V8H18",
            "M9 12.5h6",
            "M9 16h4",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
