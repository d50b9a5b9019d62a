/*
 * A string callback that stores each notice in the caller's state, replacing any earlier one.
 */
package com.daldato.ui.vaya

import androidx.compose.runtime.MutableState

internal class VayaConversationNotice(
    private val notice: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        notice.value = it
    }
}
