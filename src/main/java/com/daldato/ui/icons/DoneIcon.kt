/*
 * Builds an outline icon of a check mark inside a circle by passing two SVG stroke paths to
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object DoneIcon : () -> ImageVector {
    /**
     * Two arcs of radius 8.5 close the circle centred at (12,12).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Done",
        filled = false,
        strokeData = listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z", "M8.3 12.2l2.5 2.5 4.9-5"),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
