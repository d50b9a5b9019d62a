package com.daldato.ui.theme

import androidx.compose.ui.graphics.Color

object BrandColors {
    val PrimaryOrange = Color(0xFFFF8A00)
    val AccentOrange = Color(0xFFFF5A00)
    val PrimaryGreen = Color(0xFF0B9444)
    val AccentGreen = Color(0xFF046330)
    // Captions, supporting text, and hints — dimmed relative to `Text`.
    val SecondaryText = Color(0xFF6B7280)
    /**
     * Also used as surfaceContainer in the dark scheme and as onSecondary/onTertiary in both
     * schemes, so changing it shifts those too.
     */
    val Text = Color(0xFF1F2937)
    val LightBackground = Color(0xFFF8F9FA)

    // Honey-amber highlight.
    val Highlight = Color(0xFFFFC107)
}
