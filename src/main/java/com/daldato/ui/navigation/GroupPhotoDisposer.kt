package com.daldato.ui.navigation

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId

// Zeroes all cached group photo bytes when the effect leaves composition.
class GroupPhotoDisposer(private val groupPhotos: MutableState<Map<ConversationId, ByteArray>>) : DisposableEffectResult {
    override fun dispose() {
        // Clears the bytes in place; the map itself keeps its entries after disposal.
        groupPhotos.value.values.forEach { it.fill(0) }
    }
}
