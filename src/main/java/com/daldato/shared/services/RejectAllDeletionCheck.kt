/*
 * A deletion permission check that answers false for every combination of conversation, deleter
 * and sender.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId

private class RejectAllDeletionCheck : (ConversationId, DeviceId, DeviceId) -> Boolean {
    override fun invoke(
        conversation: ConversationId,
        deleter: DeviceId,
        sender: DeviceId,
    ): Boolean = false
}
