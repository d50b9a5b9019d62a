/*
 * Builds a picture outline icon from a rounded frame, a zigzag skyline and one dot path via
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object GalleryIcon : () -> ImageVector {
    /**
     * The frame path ends at (4,17.5), so Z draws its left side up to (4,6.5).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Gallery",
        filled = false,
        strokeData = listOf(
            "M4 6.5A2.5 2.5 0 0 1 6.5 4h11A2.5 2.5 0 0 1 20 6.5v11a2.5 2.5 0 0 1-2.5 2.5h-11A2.5 2.5 0 0 1 4 17.5Z",
            "M4.5 16.5l4.5-4.5 4 4 2.5-2.5 4 4",
        ),
        dotData = listOf("M15.3 8.8h.01"),
        fillData = emptyList(),
    )
}
