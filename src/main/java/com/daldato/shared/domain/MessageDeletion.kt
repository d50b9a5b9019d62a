/*
 * Serializable record of one applied message deletion, with its target identifiers, a binding
 * hash, a timestamp and visibility flags.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class MessageDeletion(
    val message: MessageId,
    val conversation: ConversationId,
    val account: UserId,
    val originalSender: DeviceId,
    val bindingHash: ByteArray,
    val appliedAt: Long,
    val hiddenForAccount: Boolean,
    val forEveryone: Boolean,
    val group: Boolean = false,
) {
    /**
     * The fixed text keeps identifiers and the hash bytes out of logs.
     */
    override fun toString(): String = "MessageDeletion(redacted)"
}
