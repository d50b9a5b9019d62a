/*
 * Lazily builds the Search icon: a radius-6.5 lens centred at 10.5,10.5 and a diagonal handle
 * running to 20,20.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SearchIconVector: ImageVector by lazy {
    SaatvaIcons.build("Search",
        strokes = listOf(
            "M10.5 17a6.5 6.5 0 1 0 0-13 6.5 6.5 0 0 0 0 13Z",
            "M15.3 15.3 20 20",
        ))
}
