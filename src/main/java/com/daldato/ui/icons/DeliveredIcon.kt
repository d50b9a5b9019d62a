/*
 * Builds a double check-mark outline icon by passing two SVG stroke paths to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object DeliveredIcon : () -> ImageVector {
    /**
     * The second check is the first moved 5.1 units right, with its short left stroke cut to 0.3
     * by 0.3.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Delivered",
        filled = false,
        strokeData = listOf("M2.5 12.5l4.2 4.2L15.2 8.2", "M11.5 16.4l.3.3 8.5-8.5"),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
