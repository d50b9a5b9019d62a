/*
 * Zeroes the photo bytes in place when this composable leaves the composition.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState

@Composable
internal fun wipePhotoOnDispose(photo: MutableState<ByteArray?>) {
    // The Unit key means the effect is set up once and disposed only when the caller leaves the
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            // A null photo is skipped. Any other holder of the same array also sees the zeroed
            // bytes.
            @Suppress("AssignedValueIsNeverRead")
            photo.value?.fill(0)
        }
    }
}
