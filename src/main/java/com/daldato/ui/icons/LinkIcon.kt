/*
 * Link icon: two chain-link strokes, point-symmetric about (12, 12), each built from radius-3.5
 * arcs and short straight segments.
 */
package com.daldato.ui.icons

internal object LinkIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Link",
    filled = false,
    paths = listOf(
        "M10 14a3.5 3.5 0 0 0 5 0l3-3a3.5 3.5 0 0 0-5-5l-1 1",
        "M14 10a3.5 3.5 0 0 0-5 0l-3 3a3.5 3.5 0 0 0 5 5l1-1",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
