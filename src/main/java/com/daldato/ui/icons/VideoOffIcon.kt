/*
 * Supplies the VideoOff icon: VideoIcon's two path strings plus a third, passed to
 * SaatvaIcons.build.
 */
package com.daldato.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

internal object VideoOffIcon : () -> ImageVector {
    /**
     * Each invoke call builds a fresh ImageVector; nothing here caches it.
     */
    override fun invoke(): ImageVector = SaatvaIcons.build(
        name = "VideoOff",
        autoMirror = false,
        paths = listOf(
            "M4.5 7.5a2 2 0 0 1 2-2h7a2 2 0 0 1 2 2v9a2 2 0 0 1-2 2h-7a2 2 0 0 1-2-2Z",
            "M15.5 10.5l4-2.5v8l-4-2.5",
            "M3.5 3.5l17 17",
        ),
        fillPathIndexes = emptyList(),
        highlightPathIndexes = emptyList(),
    )
}
