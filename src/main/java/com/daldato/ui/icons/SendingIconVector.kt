/*
 * Lazily builds the Sending icon: a radius-8.5 circle at 12,12 with clock hands from 12,8 to
 * 14.8,13.8.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SendingIconVector: ImageVector by lazy {
    SaatvaIcons.build("Sending",
        strokes = listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
            "M12 8v4l2.8 1.8",
        ))
}
