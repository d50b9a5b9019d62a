package com.daldato.ui.media

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter

/**
 * Platform-provided image resolution: each target supplies how to turn a [MediaUi] ref into
 * a [Painter]. [preview] may return `null` when no painter is available.
 */
interface MediaLoader {
    /**
     * Composable so that implementations can use remember or other composition-scoped loading.
     */
    @Composable
    fun preview(media: com.daldato.ui.media.MediaUi): Painter?
}
