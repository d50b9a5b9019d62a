/*
 * Open lock: the same body and keyhole strokes as LockIcon, but the shackle arc ends at (15.3,
 * 6.8) instead of returning to the body on the right.
 */
package com.daldato.ui.icons

internal object LockOpenIcon : SaatvaIconSource({ SaatvaIcons.build(
    name = "LockOpen",
    filled = false,
    paths = listOf(
        "M6.5 10.5h11a1.5 1.5 0 0 1 1.5 1.5v6.5a1.5 1.5 0 0 1-1.5 1.5h-11A1.5 1.5 0 0 1 5 18.5V12a1.5 1.5 0 0 1 1.5-1.5Z",
        "M8.5 10.5V8a3.5 3.5 0 0 1 6.8-1.2",
        "M12 14.5v2",
    ),
    dots = emptyList(),
    circles = emptyList(),
) })
