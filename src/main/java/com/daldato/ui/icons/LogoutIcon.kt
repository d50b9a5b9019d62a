/*
 * Logout icon: an open bracket on the right and a leftward arrow with its shaft from x 5.5 to 14.5
 * at y 12.
 */
package com.daldato.ui.icons

internal object LogoutIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Logout",
    filled = true,
    paths = listOf(
        "M14 4.5h3.5A1.5 1.5 0 0 1 19 6v12a1.5 1.5 0 0 1-1.5 1.5H14",
        "M10 16.5 5.5 12 10 7.5",
        "M5.5 12h9",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
