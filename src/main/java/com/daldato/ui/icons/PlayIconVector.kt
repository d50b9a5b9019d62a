/*
 * Lazily builds the Play icon from one closed, rounded triangle path pointing right.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val PlayIconVector: ImageVector by lazy {
    SaatvaIcons.build("Play",
        strokes = listOf(
            "M8 5.8v12.4c0 .8.9 1.3 1.6.9l9.4-6.2c.6-.4.6-1.3 0-1.7L9.6 4.9C8.9 4.5 8 5 8 5.8Z",
        ))
}
