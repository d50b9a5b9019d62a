/*
 * A suspending group-context check that takes a conversation, a deleting device and a sender
 * device, and always throws a SecurityException.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId

private class GroupContextUnavailable : suspend (ConversationId, DeviceId, DeviceId) -> Unit {
    override suspend fun invoke(
        conversation: ConversationId,
        deleter: DeviceId,
        sender: DeviceId,
    ) {
        throw SecurityException("Group context unavailable")
    }
}
