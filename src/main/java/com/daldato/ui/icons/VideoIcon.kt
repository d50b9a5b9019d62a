/*
 * Supplies the Video icon by passing two SVG path strings to SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object VideoIcon : () -> ImageVector {
    /**
     * VideoOffIcon repeats these two strings, so an edit here must be copied there.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "Video",
        autoMirror = false,
        paths = listOf(
            "M4.5 7.5a2 2 0 0 1 2-2h7a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2h-7a2 2 0 0 1-2-2Z",
            "M15.5 10.5l4-2.5v8l-4-2.5",
        ),
        fillPathIndexes = emptyList(),
        highlightPathIndexes = emptyList(),
    )
}
