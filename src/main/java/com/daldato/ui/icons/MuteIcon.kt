/*
 * Muted bell: the same bell outline and bottom stroke as NotificationsIcon, plus a slash from (4,
 * 4) to (20, 20).
 */
package com.daldato.ui.icons

internal object MuteIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Mute",
    filled = false,
    paths = listOf(
        "M6 16.5V11a6 6 0 0 1 12 0v5.5l1.5 1.5h-15Z",
        "M10 20.5h4",
        "M4 4l16 16",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
