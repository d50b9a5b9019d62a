/*
 * Pending icon: only the radius-8.5 circle centred at (12, 12), the same path that Hold and Info
 * begin with.
 */
package com.daldato.ui.icons

internal object PendingIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Pending",
    filled = false,
    paths = listOf("M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z"),
    dots = emptyList(),
    circles = emptyList(),
) })
