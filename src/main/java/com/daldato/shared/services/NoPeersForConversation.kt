/*
 * A peer lookup that returns an empty device list for every conversation, so callers see no peers.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId

private class NoPeersForConversation : (ConversationId) -> List<DeviceId> {
    override fun invoke(conversation: ConversationId): List<DeviceId> = emptyList()
}
