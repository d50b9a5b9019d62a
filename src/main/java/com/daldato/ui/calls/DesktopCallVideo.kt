/*
 * Renders call video on desktop by observing the local and remote frame state flows. The latest
 * frame is converted to an image bitmap and drawn cropped to fill its bounds.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import com.daldato.shared.services.CallVideoFrames
import com.daldato.ui.calling.CallVideoRenderer

/** Compose Desktop video wall: local and remote frames rendered as bitmaps. */
class DesktopCallVideo(private val frames: CallVideoFrames) : CallVideoRenderer {
    /**
     * True while the chosen flow holds a non-null frame. It recomposes as frames arrive.
     */
    @Composable
    override fun hasVideo(local: Boolean): Boolean =
        (if (local) frames.local else frames.remote).collectAsState().value != null

    @Composable
    override fun Render(local: Boolean, modifier: Modifier) {
        // Draws nothing until a frame has arrived.
        val frame = (if (local) frames.local else frames.remote).collectAsState().value
            ?: return
        // The conversion reruns only when the frame object changes, not on every recomposition.
        val bitmap = remember(frame) { frame.toImageBitmap() }
        Image(
            bitmap = bitmap,
            contentDescription = null,
            contentScale = ContentScale.Crop,
            // The local preview is mirrored horizontally.
            modifier = if (local) modifier.scale(-1f, 1f) else modifier,
        )
    }
}
