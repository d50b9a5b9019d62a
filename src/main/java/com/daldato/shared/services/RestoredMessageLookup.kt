package com.daldato.shared.services

import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId

/**
 * Returns the restored text for one message id, or null when that message was never restored.
 */
internal class RestoredMessageLookup(
    private val id: MessageId
) : (LocalServiceState) -> RestoredMessageText? {
    constructor(message: Message) : this(message.messageId)

    override fun invoke(state: LocalServiceState): RestoredMessageText? = state.restoredMessages[id.value]
}

internal fun LocalServiceState.restored(id: String): RestoredMessageText? = RestoredMessageLookup(MessageId(id))(this)
