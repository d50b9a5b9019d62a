package com.daldato.ui.calling

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Platform bridge for rendering the local or remote call video.
 */
interface CallVideoRenderer {
    /**
     * Composable so implementations can read platform state and recompose when video appears.
     */
    @Composable
    fun hasVideo(local: Boolean): Boolean

    @Composable
    fun Render(
        local: Boolean,
        modifier: Modifier,
    )
}
