/*
 * Builds an outline icon of an exclamation mark in a circle from two stroke paths and one dot path
 * via SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object ErrorIcon : () -> ImageVector {
    /**
     * The dot entry is a 0.01-unit segment at (12,16.3), below the bar that ends at y=13.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Error",
        filled = false,
        strokeData = listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M12 7.8v5.2",
        ),
        dotData = listOf("M12 16.3h.01"),
        fillData = emptyList(),
    )
}
