/*
 * Lazily builds the Reply icon: a left-pointing chevron and a shaft that curves down to 19.5,19,
 * with autoMirror set.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val ReplyIconVector: ImageVector by lazy {
    SaatvaIcons.build("Reply",
        autoMirror = true,
        strokes = listOf(
            "M9.5 7 4.5 12l5 5",
            "M5 12h8.5a6 6 0 0 1 6 6v1",
        ))
}
