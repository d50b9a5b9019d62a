/*
 * Invoking this callback sets the shared confirm-all flag to true.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class VayaMemoryConfirmAll(
    private val confirmAll: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        confirmAll.value = true
    }
}
