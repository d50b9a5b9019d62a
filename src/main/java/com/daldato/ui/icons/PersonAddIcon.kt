/*
 * Add-person icon: a radius-3.25 head centred at (9.5, 8.25), a shoulder curve below it, and a
 * plus centred at (18.5, 10.5).
 */
package com.daldato.ui.icons

internal object PersonAddIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "PersonAdd",
    filled = false,
    paths = listOf(
        "M9.5 11.5a3.25 3.25 0 1 0 0-6.5 3.25 3.25 0 0 0 0 6.5Z",
        "M3.5 19.5c.5-3 2.9-5 6-5s5.5 2 6 5",
        "M18.5 7.5v6",
        "M15.5 10.5h6",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
