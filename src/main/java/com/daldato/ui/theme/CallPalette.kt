package com.daldato.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Fixed palette for the in-call screens. Every in-call color is a constant
 * here rather than taken from the theme.
 */
object CallPalette {
    /** Top of the call backdrop gradient. */
    val backgroundTop = Color(0xFF0F2A1E)

    /** Bottom of the call backdrop gradient. */
    val backgroundBottom = Color(0xFF050D09)

    /** Neutral translucent control surface. */
    val control = Color(0x26FFFFFF)

    /** Active control surface. */
    val controlActive = Color(0xFFE8F5EC)

    /** Icon color drawn on [controlActive]. */
    val onControlActive = Color(0xFF0B2316)

    /** Translucent panel surface. */
    val panel = Color(0x1AFFFFFF)

    /** Green accent for in-call UI. */
    val accent = Color(0xFF34D27B)

    /** Primary text / icons drawn directly over imagery or the dark backdrop. */
    val onDark = Color(0xFFFFFFFF)

    /** Dimmed light text over imagery or the dark backdrop. */
    val onDarkMuted = Color(0xC7FFFFFF)

    /** Destructive end-call action. */
    val endCall = Color(0xFFE5392F)

    /** Red for the recording indicator. */
    val recording = Color(0xFFFF453A)
}
