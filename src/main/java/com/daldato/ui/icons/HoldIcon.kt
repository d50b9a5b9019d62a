/*
 * Hold icon: a radius-8.5 circle around (12, 12) with two vertical strokes at x 10 and 14.
 */
package com.daldato.ui.icons

/**
 * SaatvaIcons.build is not called while this object is set up; it runs only when SaatvaIconSource
 * invokes the lambda passed here.
 */
internal object HoldIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Hold",
    filled = false,
    paths = listOf(
        "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
        "M10 9v6",
        "M14 9v6",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
