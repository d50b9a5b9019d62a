/*
 * Info icon: the radius-8.5 circle used by Hold, a stroke from y 11 to 16.2, and a dot above it.
 */
package com.daldato.ui.icons

internal object InfoIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Info",
    filled = false,
    paths = listOf(
        "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
        "M12 11v5.2",
    ),
    dots = listOf("M12 7.7h.01"),
    circles = emptyList(),
) })
