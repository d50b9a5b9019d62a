/*
 * Lazily builds the Storage icon as a cylinder: a closed body from y 4 to 20, plus curves at y 6.5
 * and 12 marking stacked layers.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val StorageIconVector: ImageVector by lazy {
    SaatvaIcons.build("Storage",
        strokes = listOf(
            "M5 6.5c0-1.4 3.1-2.5 7-2.5s7 1.1 7 2.5v11c0 1.4-3.1 2.5-7 2.5s-7-1.1-7-2.5Z",
            "M5 6.5c0 1.4 3.1 2.5 7 2.5s7-1.1 7-2.5",
            "M5 12c0 1.4 3.1 2.5 7 2.5s7-1.1 7-2.5",
        ))
}
