/*
 * Lazily builds the Summarize icon: three text lines, the last ending early at x 12.5, beside a
 * small four-pointed sparkle centred near 18,16.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal val SummarizeIconVector: ImageVector by lazy {
    SaatvaIcons.build("Summarize",
        strokes = listOf(
            "M4.5 6.5h15",
            "M4.5 11h15",
            "M4.5 15.5h8",
            "M18 13.8l.7 1.6 1.6.7-1.6.7-.7 1.6-.7-1.6-1.6-.7 1.6-.7Z",
        ))
}
