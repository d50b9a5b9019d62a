/*
 * Builds an outline icon of three figures, a larger centre one between two smaller ones, by
 * passing six SVG stroke paths to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object GroupIcon : () -> ImageVector {
    /**
     * The side heads have radius 2 against the centre's 3, and each side figure has one open
     * shoulder curve on its outer side, mirrored about x=12.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Group",
        filled = false,
        strokeData = listOf(
            "M12 10.5a3 3 0 1 0 0-6 3 3 0 0 0 0 6Z",
            "M7.2 19.5c.4-2.7 2.3-4.5 4.8-4.5s4.4 1.8 4.8 4.5",
            "M5.5 12.2a2 2 0 1 0 0-4 2 2 0 0 0 0 4Z",
            "M2.5 18c.3-1.9 1.4-3.1 3-3.4",
            "M18.5 12.2a2 2 0 1 1 0-4 2 2 0 0 1 0 4Z",
            "M21.5 18c-.3-1.9-1.4-3.1-3-3.4",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
