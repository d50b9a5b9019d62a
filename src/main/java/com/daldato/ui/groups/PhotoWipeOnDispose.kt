package com.daldato.ui.groups

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

internal class PhotoWipeOnDispose(
    private val photoState: MutableState<ByteArray?>,
) : DisposableEffectResult {

    /**
     * Only the current photo array is zeroed; arrays replaced earlier in the state are not touched
     * here.
     */
    override fun dispose() {
        // Zero the decrypted photo bytes when the screen leaves composition
        currentPhoto(photoState)?.fill(0)
    }
}
