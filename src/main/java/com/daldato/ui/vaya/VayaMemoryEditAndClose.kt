/*
 * Saves an edited memory entry and then closes the editor. It passes the store, scope, message and
 * reload state to vayaMemoryAct, together with the edit action and the updated-memory string.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope

internal class VayaMemoryEditAndClose(
    private val entry: VayaMemoryEntry,
    private val text: MutableState<String>,
    private val memory: VayaMemoryStore,
    private val scope: CoroutineScope,
    private val message: MutableState<String>,
    private val reload: MutableState<Int>,
    private val editing: MutableState<VayaMemoryEntry?>,
) : () -> Unit {
    override fun invoke() {
        vayaMemoryAct(
            memory,
            scope,
            message,
            reload,
            vayaMemoryEditAction(entry, text),
            Strings.vaya_memory_updated,
        )
        // Editing is cleared only after vayaMemoryAct returns.
        editing.value = null
    }
}
