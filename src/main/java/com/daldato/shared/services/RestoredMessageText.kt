package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Text of a chat message kept from a backup, bound to the envelope it was read from.
 */
@Serializable
data class RestoredMessageText(
    val conversation: ConversationId,
    val sender: DeviceId,
    val envelopeHash: ByteArray,
    val text: String,
    val quiet: Boolean,
) {
    /**
     * Keeps the message text out of logs, which the data class toString would otherwise print.
     */
    override fun toString(): String = "RestoredMessageText(redacted)"
}
