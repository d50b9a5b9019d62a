/*
 * Switches the editing flag off when invoked; calling it again has no further effect.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

internal class StopEditing(
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editing.value = false
    }
}
