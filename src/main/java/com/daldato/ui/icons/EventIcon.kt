/*
 * Builds a calendar-style outline icon, a rounded rectangle with a header line and two upright
 * strokes, via SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object EventIcon : () -> ImageVector {
    /**
     * The header line at y=10 spans the full 4–20 width, and the two strokes start 2 units above
     * the top edge at y=5.5.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Event",
        filled = false,
        strokeData = listOf(
            "M5.5 5.5h13A1.5 1.5 0 0 1 20 7v11.5a1.5 1.5 0 0 1-1.5 1.5h-13A1.5 1.5 0 0 1 4 18.5V7a1.5 1.5 0 0 1 1.5-1.5Z",
            "M4 10h16",
            "M8.5 3.5v4",
            "M15.5 3.5v4",
        ),
        dotData = emptyList(),
        fillData = emptyList(),
    )
}
