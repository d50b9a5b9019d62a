/*
 * Lazily builds the Sent icon from a single checkmark stroke ending at 19,7.5.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SentIconVector: ImageVector by lazy {
    SaatvaIcons.build("Sent",
        strokes = listOf(
            "M5 12.5l4.5 4.5L19 7.5",
        ))
}
