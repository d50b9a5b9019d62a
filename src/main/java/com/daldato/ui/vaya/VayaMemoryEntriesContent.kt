/*
 * Fills a lazy list with one row per memory entry. Each row's key, content type and content come
 * from helper objects, and the editing, store, scope, message and reload state are passed on to
 * each row.
 */
package com.daldato.ui.vaya

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class VayaMemoryEntriesContent(
    private val state: VayaMemoryUiState,
    private val editing: MutableState<VayaMemoryEntry?>,
    private val memory: VayaMemoryStore,
    private val scope: CoroutineScope,
    private val message: MutableState<String>,
    private val reload: MutableState<Int>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // The state must be Entries here, because any other state makes this cast throw.
        val items = (state as VayaMemoryUiState.Entries).items
        lazyColumn.items(
            count = items.size,
            key = VayaMemoryEntryKey(items),
            contentType = VayaMemoryEntryContentType(items),
            itemContent = VayaMemoryEntryItem(items, state, editing, memory, scope, message, reload),
        )
    }
}
