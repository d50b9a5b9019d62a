/*
 * Builds a globe outline icon from a circle, an equator line and a lens-shaped meridian via
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object GlobeIcon : () -> ImageVector {
    /**
     * The lens bulges to x=15.3 and x=8.7 at y=12, and it meets the circle at its top (12,3.5) and
     * bottom (12,20.5).
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Globe",
        filled = false,
        strokeData = listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M3.5 12h17",
            "M12 3.5c2.3 2.3 3.3 5.2 3.3 8.5s-1 6.2-3.3 8.5c-2.3-2.3-3.3-5.2-3.3-8.5s1-6.2 3.3-8.5Z",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
