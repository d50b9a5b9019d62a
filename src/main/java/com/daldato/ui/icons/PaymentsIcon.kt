/*
 * Card icon: an 18-by-12 rectangle with 1.5 corner radii, a full-width stripe at y 10.5, and a
 * short stroke at y 15.
 */
package com.daldato.ui.icons

internal object PaymentsIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Payments",
    filled = false,
    paths = listOf(
        "M4.5 6.5h15A1.5 1.5 0 0 1 21 8v9a1.5 1.5 0 0 1-1.5 1.5h-15A1.5 1.5 0 0 1 3 17V8a1.5 1.5 0 0 1 1.5-1.5Z",
        "M3 10.5h18",
        "M7 15h3",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
