/*
 * Broken-image icon: a rounded rectangle from (4, 4) to (20, 20), a peaked polyline through (9,
 * 12) near its bottom, and a slash from (3.5, 3.5) to (20.5, 20.5).
 */
package com.daldato.ui.icons

internal object ImageBrokenIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "ImageBroken",
    filled = false,
    paths = listOf(
        "M4 6.5A2.5 2.5 0 0 1 6.5 4h11A2.5 2.5 0 0 1 20 6.5v11a2.5 2.5 0 0 1-2.5 2.5h-11A2.5 2.5 0 0 1 4 17.5Z",
        "M4.5 16.5l4.5-4.5 4 4",
        "M3.5 3.5l17 17",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
