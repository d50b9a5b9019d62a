package com.daldato.shared.services

import com.daldato.shared.domain.Message

/**
 * Finds restored text by message id; yields null when that message was never restored.
 */
private class RestoredMessageLookup(private val message: Message) :
    (LocalServiceState) -> RestoredMessageText? {

    override fun invoke(state: LocalServiceState): RestoredMessageText? =
        state.restoredMessages[message.messageId.value]
}
