/*
 * Microphone icon: a radius-3 capsule from y 3.5 to 14.5, a half-circle arc below it, and a stem
 * from y 18 to 20.5.
 */
package com.daldato.ui.icons

internal object MicIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Mic",
    filled = false,
    paths = listOf(
        "M12 3.5a3 3 0 0 1 3 3v5a3 3 0 0 1-6 0v-5a3 3 0 0 1 3-3Z",
        "M5.5 11.5a6.5 6.5 0 0 0 13 0",
        "M12 18v2.5",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
