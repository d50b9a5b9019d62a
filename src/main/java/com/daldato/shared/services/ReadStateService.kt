package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.MessageRepository
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.util.UUID

/**
 * Sends read receipts for messages this device received, and applies incoming receipts to messages
 * it sent, both over one receipt channel and transport.
 */
class ReadStateService(
    private val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    trust: DeviceTrustService,
    private val privacy: PrivacyService,
    private val messages: MessageRepository,
    private val expiry: MessageExpiryService,
    private val messaging: ApplicationMessagingService,
) {
    /**
     * Channel bound to EnvelopeChannel.RECEIPT, used both to seal outgoing receipts and to open
     * incoming ones.
     */
    private val channel = ServiceChannel(crypto, transport, trust, privacy, EnvelopeChannel.RECEIPT)

    /**
     * Marks the message read locally first and sends a receipt only when the read-receipts
     * preference is on; a missing message, wrong recipient or transport error surfaces through the
     * returned Result.
     */
    suspend fun markRead(id: MessageId): Result<Unit> = result {
        messaging.read(id).getOrThrow()
        if (!privacy.preferences().readReceipts) return@result
        val message = checkNotNull(messages.getById(id).getOrThrow())
        val envelope = EncryptedEnvelope.decode(message.envelope)
        // Only messages addressed to this device get a receipt, which goes back to the envelope's
        // sender.
        require(envelope.recipient == crypto.deviceId)
        // Name-based UUID from device and message id, so marking the same message read twice
        // yields the same receipt id.
        val receiptId = UUID.nameUUIDFromBytes(
            "read:${crypto.deviceId.value}:${id.value}".encodeToByteArray(),
        ).toString()
        val payload = serviceJson.encodeToString(
            ReadReceipt.serializer(),
            ReadReceipt(message = id),
        ).encodeToByteArray()
        // The finally wipes the plaintext receipt bytes whether submit succeeds or throws.
        try {
            transport.submit(channel.seal(envelope.sender, receiptId, payload))
        } finally {
            payload.fill(0)
        }
    }

    /**
     * Returns how many sent messages changed to READ; envelopes on other channels are skipped
     * without acknowledgement.
     */
    suspend fun receive(): Result<Int> = result {
        var updated = 0
        transport.receive().forEach { wire ->
            if (EncryptedEnvelope.decode(wire).channel != EnvelopeChannel.RECEIPT) return@forEach
            // The check passed to open rejects payloads whose purpose differs from the expected
            // tag.
            val (envelope, plaintext) = channel.open(wire) { raw, _ ->
                val payload = decode<ReadReceipt>(raw)
                require(payload.purpose == "saatva-read-v1")
            }
            val receipt = try {
                decode<ReadReceipt>(plaintext)
            } finally {
                plaintext.fill(0)
            }
            // Receipts for expired, unknown or foreign messages are acknowledged but change
            // nothing.
            if (expiry.expired(receipt.message)) transport.acknowledge(envelope.id)
            else {
                val original = messages.getById(receipt.message).getOrThrow()
                if (original == null) {
                    transport.acknowledge(envelope.id)
                    return@forEach
                }
                val sent = EncryptedEnvelope.decode(original.envelope)
                // Accepts only if this device sent the original and the receipt comes from that
                // message's recipient.
                if (original.senderDeviceId != crypto.deviceId || sent.recipient != envelope.sender) {
                    transport.acknowledge(envelope.id)
                    return@forEach
                }
                // Messages already READ are neither updated nor counted.
                if (!expiry.expired(receipt.message) && original.status != MessageStatus.READ) {
                    messages.updateStatus(receipt.message, MessageStatus.READ).getOrThrow()
                    updated++
                }
                transport.acknowledge(envelope.id)
            }
        }
        updated
    }
}
