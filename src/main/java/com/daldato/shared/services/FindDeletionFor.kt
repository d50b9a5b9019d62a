/*
 * Finds the stored deletion that matches a message on message id, conversation and original sender
 * device, or returns null.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageDeletion

internal class FindDeletionFor(private val message: Message) : (LocalServiceState) -> MessageDeletion? {
    /**
     * This is a linear scan of all deletions, and the first match in the map's iteration order is
     * returned.
     */
    override fun invoke(state: LocalServiceState): MessageDeletion? = state.deletions.values.find {
        it.message == message.messageId && it.conversation == message.conversationId && it.originalSender == message.senderDeviceId
    }
}
