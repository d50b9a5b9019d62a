package com.daldato.ui.settings

import androidx.compose.runtime.MutableState

/** Resets the restore form to its initial state. */
internal class ResetFormAction(
    private val restoring: MutableState<Boolean>,
    private val typed: MutableState<String>,
) : () -> Unit {
    /**
     * Same two steps as a successful restore, minus the message, so the message is kept.
     */
    override fun invoke() {
        restoring.value = false
        typed.value = ""
    }
}
