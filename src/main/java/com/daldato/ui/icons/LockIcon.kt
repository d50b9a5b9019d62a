/*
 * Closed lock: a 14-by-9.5 body with 1.5 corner radii, a radius-3.5 shackle that comes back down
 * to y 10.5 on both sides, and a keyhole stroke.
 */
package com.daldato.ui.icons

internal object LockIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "Lock",
    filled = false,
    paths = listOf(
        "M6.5 10.5h11a1.5 1.5 0 0 1 1.5 1.5v6.5a1.5 1.5 0 0 1-1.5 1.5h-11A1.5 1.5 0 0 1 5 18.5V12a1.5 1.5 0 0 1 1.5-1.5Z",
        "M8.5 10.5V8a3.5 3.5 0 0 1 7 0v2.5",
        "M12 14.5v2",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
