package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState
import kotlin.text.take

// Keeps the edited memory text at no more than 500 characters.
internal class VayaMemoryTextLimit(
    private val text: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        // Longer input, including pasted text, is cut to its first 500 characters rather than
        // rejected.
        text.value = it.take(500)
    }
}
