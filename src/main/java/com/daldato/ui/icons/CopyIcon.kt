/*
 * Builds an outline icon of two overlapping rounded rectangles by passing two SVG stroke paths to
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object CopyIcon : () -> ImageVector {
    /**
     * The back rectangle runs open from (16,8.5) to (8,15.5), so none of its lines cross the front
     * one.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Copy",
        filled = false,
        strokeData = listOf(
            "M9 8.5h9.5a1 1 0 0 1 1 1V19a1 1 0 0 1-1 1H9a1 1 0 0 1-1-1V9.5a1 1 0 0 1 1-1Z",
            "M16 8.5V5a1 1 0 0 0-1-1H5.5a1 1 0 0 0-1 1v9.5a1 1 0 0 0 1 1H8",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
