/*
 * Wraps the service's connection so that receive filters chat envelopes, while every other
 * transport member delegates to it unchanged. Each receive decodes every wire message and sorts
 * it: non-chat envelopes are skipped, unknown senders are held, and deleted, blocked,
 * privacy-denied or expired ones are acknowledged but dropped. The rest have their sender's
 * identity pinned, the sender added to observed, and their raw bytes returned in arrival order.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel

internal class GuardedTransport(
    private val service: ApplicationMessagingService
) : EncryptedTransport by service.connection {
    override suspend fun receive(): List<ByteArray> {
        service.trust.requireActive(service.crypto.deviceId)
        // Reset on each call, so observed lists only senders accepted in this batch.
        service.observed.clear()
        val received = service.connection.receive()
        val allowed = mutableListOf<ByteArray>()
        received.forEach { wire ->
            val envelope = EncryptedEnvelope.decode(wire)
            // Skipped envelopes are neither acknowledged nor returned.
            if (envelope.channel != EnvelopeChannel.CHAT) return@forEach
            // Only non-group deletions count here, and a null history counts as not deleted.
            val deleted = service.history?.transaction { state ->
                state.deletions.values.any {
                    !it.group && it.originalSender == envelope.sender && it.message.value == envelope.id
                }
            } ?: false
            // Deleted messages skip the hold so that they reach the acknowledge branch.
            if (service.holdUnknownSenders && !deleted && service.trust.device(envelope.sender) == null) {
                synchronized(service.held) {
                    service.held += envelope.sender
                    // Keep only the most recent 16 held senders.
                    while (service.held.size > 16) service.held.remove(service.held.first())
                }
                return@forEach
            }
            if (
                deleted ||
                !service.trust.canReceive(envelope.sender) ||
                !service.privacy.allowPeer(envelope.sender) ||
                service.expiry.expired(MessageId(envelope.id))
            ) {
                service.connection.acknowledge(envelope.id)
            } else {
                service.crypto.pinPeerIdentity(
                    envelope.sender,
                    DeviceTrustService.publicIdentity(checkNotNull(service.trust.device(envelope.sender)))
                )
                service.observed += envelope.sender
                allowed += wire
            }
        }
        return allowed
    }
}
