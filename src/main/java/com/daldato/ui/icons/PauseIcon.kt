/*
 * Pause icon: two parallel 13-unit vertical strokes at x 8.5 and 15.5.
 */
package com.daldato.ui.icons

internal object PauseIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Pause",
    filled = false,
    paths = listOf(
        "M8.5 5.5v13",
        "M15.5 5.5v13",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
