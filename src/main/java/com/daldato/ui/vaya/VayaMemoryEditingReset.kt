/*
 * Clears the shared editing entry to null each time it is invoked.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class VayaMemoryEditingReset(
    private val editing: MutableState<VayaMemoryEntry?>,
) : () -> Unit {
    override fun invoke() {
        editing.value = null
    }
}
