/*
 * Tests a state for a deletion entry whose message id, original sender and conversation all match;
 * an empty deletions map yields false.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId

internal class ReadDeletedCheck(
    private val id: MessageId,
    private val item: Message
) : (LocalServiceState) -> Boolean {
    override fun invoke(state: LocalServiceState): Boolean = state.deletions.values
        .any {
            it.message == id &&
                it.originalSender == item.senderDeviceId &&
                it.conversation == item.conversationId
        }
}
