/*
 * Stores typed group-name text in the state, cut to a fixed length.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

internal class NewNameChanged(
    private val newName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Pasting a 130-character name keeps only its first 121 characters.
        newName.value = it.take(121)
    }
}
