/*
 * Muted microphone: MicIcon's three strokes unchanged, plus a fourth path that draws a slash from
 * (4, 4) to (20, 20).
 */
package com.daldato.ui.icons

internal object MicOffIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "MicOff",
    filled = false,
    paths = listOf(
        "M12 3.5a3 3 0 0 1 3 3v5a3 3 0 0 1-6 0v-5a3 3 0 0 1 3-3Z",
        "M5.5 11.5a6.5 6.5 0 0 0 13 0",
        "M12 18v2.5",
        "M4 4l16 16",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
