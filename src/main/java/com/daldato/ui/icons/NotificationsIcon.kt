/*
 * Bell icon: a radius-6 dome whose sides run down to y 16.5 and flare to a base at y 18, with a
 * short stroke at y 20.5.
 */
package com.daldato.ui.icons

internal object NotificationsIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Notifications",
    filled = false,
    paths = listOf(
        "M6 16.5V11a6 6 0 0 1 12 0v5.5l1.5 1.5h-15Z",
        "M10 20.5h4",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
