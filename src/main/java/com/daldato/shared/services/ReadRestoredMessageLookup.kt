/*
 * Looks up restored text by the id's string value, giving null when the state holds no entry.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageId

internal class ReadRestoredMessageLookup(
    private val id: MessageId
) : (LocalServiceState) -> RestoredMessageText? {
    override fun invoke(state: LocalServiceState): RestoredMessageText? = state.restoredMessages[id.value]
}
