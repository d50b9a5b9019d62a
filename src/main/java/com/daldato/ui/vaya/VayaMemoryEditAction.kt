/*
 * Builds a store action that edits the entry with the text, which is read and trimmed only when
 * the action runs.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal fun vayaMemoryEditAction(
    entry: VayaMemoryEntry,
    text: MutableState<String>,
): suspend (VayaMemoryStore) -> VayaResult = {
    it.edit(entry.id, text.value.trim())
}
