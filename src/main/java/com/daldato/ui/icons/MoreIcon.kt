/*
 * More icon: no paths at all, only three 0.01-long dots at x 6, 12 and 18 along y 12.
 */
package com.daldato.ui.icons

internal object MoreIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "More",
    filled = false,
    paths = emptyList(),
    dots = listOf(
        "M6 12h.01",
        "M12 12h.01",
        "M18 12h.01",
    ),
    circles = emptyList(),
) })
