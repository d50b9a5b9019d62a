/*
 * Expand icon: corner brackets at the top right and bottom left, each with a diagonal that runs
 * six units in toward the centre.
 */
package com.daldato.ui.icons

internal object OpenFullIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "OpenFull",
    filled = false,
    paths = listOf(
        "M14 4.5h5.5V10",
        "M10 19.5H4.5V14",
        "M19.5 4.5l-6 6",
        "M4.5 19.5l6-6",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
