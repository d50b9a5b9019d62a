/*
 * Person icon: a radius-3.5 head centred at (12, 8) above a shoulder curve that ends at x 5 and 19
 * on y 20.
 */
package com.daldato.ui.icons

internal object PersonIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Person",
    filled = false,
    paths = listOf(
        "M12 11.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7Z",
        "M5 20c.6-3.6 3.4-6 7-6s6.4 2.4 7 6",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
