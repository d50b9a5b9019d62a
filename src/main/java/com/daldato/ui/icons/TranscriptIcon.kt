/*
 * Supplies the Transcript icon by passing three SVG path strings to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object TranscriptIcon : () -> ImageVector {
    /**
     * Rebuilds on every call; the empty index lists mark no path for fill or highlight.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Transcript",
        autoMirror = false,
        paths = listOf(
            "M5.5 4.5h13A1.5 1.5 0 0 1 20 6v9a1.5 1.5 0 0 1-1.5 1.5H10l-4.5 3.5v-3.5A1.5 1.5 0 0 1 4 15V6a1.5 1.5 0 0 1 1.5-1.5Z",
            "M8 8.5h8",
            "M8 12h5",
        ),
        fillPathIndexes = emptyList(),
        highlightPathIndexes = emptyList(),
    )
}
