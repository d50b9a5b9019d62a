/*
 * Pin icon: a top bar, a body that tapers out to a base from x 6.5 to 17.5 at y 13, and a needle
 * down to y 20.
 */
package com.daldato.ui.icons

internal object PinIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Pin",
    filled = false,
    paths = listOf(
        "M9 4.5h6",
        "M10.3 4.5l-.6 5.2-3.2 3.3h11l-3.2-3.3-.6-5.2",
        "M12 13v7",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
