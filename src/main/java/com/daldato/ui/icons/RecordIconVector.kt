/*
 * Lazily builds the Record icon from a radius-8.5 circle in strokes and a radius-3.5 circle in
 * fills, both centred at 12,12.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val RecordIconVector: ImageVector by lazy {
    SaatvaIcons.build("Record",
        strokes = listOf(
            "M12 20.5a8.5 8.5 0 1 0 0-17 8.5 8.5 0 0 0 0 17Z",
        ),
        fills = listOf(
            "M12 15.5a3.5 3.5 0 1 0 0-7 3.5 3.5 0 0 0 0 7Z",
        ))
}
