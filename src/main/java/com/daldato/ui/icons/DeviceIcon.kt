/*
 * Builds an outline icon of a tall rounded rectangle with one short stroke by passing two SVG
 * paths to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object DeviceIcon : () -> ImageVector {
    /**
     * The rectangle spans x 6.5–17.5 and y 3.5–20.5, and the 2-unit stroke sits 3 units above its
     * bottom.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Device",
        filled = false,
        strokeData = listOf(
            "M8 3.5h8a1.5 1.5 0 0 1 1.5 1.5v14a1.5 1.5 0 0 1-1.5 1.5H8A1.5 1.5 0 0 1 6.5 19V5A1.5 1.5 0 0 1 8 3.5Z",
            "M11 17.5h2",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
