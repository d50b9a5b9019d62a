/*
 * Click action that starts name editing, prefilling the edit field state with the group's current
 * name.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.PrivateGroupProfile

internal class EditNameClick(
    private val current: PrivateGroupProfile,
    private val newName: MutableState<String>,
    private val editing: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        newName.value = current.name
        editing.value = true
    }
}
