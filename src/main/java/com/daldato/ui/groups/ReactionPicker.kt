/*
 * Passes the tapped message to setReacting as a single-argument callback.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.MessageId

internal class ReactionPicker(
    private val reacting: MutableState<MessageId?>,
) : (MessageId) -> Unit {

    override fun invoke(message: MessageId) {
        setReacting(reacting, message)
    }
}
