/*
 * Serializable record of an author device, target user, conversation, content hash and one message
 * id per delivery device.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

@Serializable
data class EncryptedFanoutPlan(
    val author: DeviceId,
    val target: UserId,
    val conversation: ConversationId,
    val contentHash: ByteArray,
    val deliveries: Map<DeviceId, MessageId>,
) {
    /**
     * The fixed string keeps field values out of any printed form.
     */
    override fun toString(): String = "EncryptedFanoutPlan(redacted)"
}
