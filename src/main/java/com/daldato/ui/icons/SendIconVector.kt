/*
 * Lazily builds the Send icon: a right-pointing dart outline notched at 6.2,12, plus a line from
 * there to 12.2,12, with autoMirror set.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SendIconVector: ImageVector by lazy {
    SaatvaIcons.build("Send",
        autoMirror = true,
        strokes = listOf(
            "M4.6 4.9l15 6.4c.6.3.6 1.1 0 1.4l-15 6.4c-.7.3-1.3-.4-1-1L6.2 12 3.6 5.9c-.3-.6.3-1.3 1-1Z",
            "M6.2 12h6",
        ))
}
