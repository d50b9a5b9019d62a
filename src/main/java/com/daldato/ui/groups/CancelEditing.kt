/*
 * Switches the editing flag off when invoked; calling it more than once changes nothing further.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

internal class CancelEditing(
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editing.value = false
    }
}
