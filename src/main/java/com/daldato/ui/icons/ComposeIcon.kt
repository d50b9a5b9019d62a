/*
 * Builds an outline icon by passing two SVG stroke paths, with no dot or fill paths, to
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object ComposeIcon : () -> ImageVector {
    /**
     * The rounded square stops at x=12 on top and y=12 on the right, leaving a gap for the pencil
     * path.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Compose",
        filled = false,
        strokeData = listOf(
            "M12 4.5H6.5A2 2 0 0 0 4.5 6.5v11a2 2 0 0 0 2 2h11a2 2 0 0 0 2-2V12",
            "M17.4 3.9a1.9 1.9 0 0 1 2.7 2.7l-7 7-3.6.9.9-3.6Z",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
