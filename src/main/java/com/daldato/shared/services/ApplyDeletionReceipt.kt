/*
 * Records a peer's answer to one outgoing deletion request in the deletion outbox, marking it
 * applied or rejected.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.MessageId
import com.daldato.shared.messaging.EncryptedEnvelope

internal class ApplyDeletionReceipt(
    private val requestId: String,
    private val envelope: EncryptedEnvelope,
    private val target: MessageId,
    private val applied: Boolean,
) : (LocalServiceState) -> Unit {
    override fun invoke(store: LocalServiceState) {
        val original = requireNotNull(store.deletionOutbox[requestId]) { "Unknown deletion request" }
        // Receipt entries are refused, as is any answer from a device other than the request's
        // peer or about another message.
        require(!original.receipt && original.peer == envelope.sender && original.message == target)
        // The stored body is dropped once the peer has answered.
        store.deletionOutbox[requestId] = original.copy(
            body = ByteArray(0),
            phase = if (applied) DeletionDelivery.APPLIED else DeletionDelivery.REJECTED,
        )
    }
}
