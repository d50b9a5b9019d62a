/*
 * Sends and receives end-to-end encrypted one-to-one chat messages over a relay transport, and
 * stores each message as its encrypted wire envelope rather than as plaintext. An outgoing message
 * is encoded into an authenticated body, sealed under its message id and wrapped in an envelope.
 * It is stored as SENDING and submitted, and the relay's answer sets it to SENT, DELIVERED or
 * FAILED. An incoming frame is decrypted once, checked against its envelope and local policy,
 * stored as DELIVERED and only then acknowledged. The reader methods later reopen the stored
 * ciphertext to recover the text or the quiet flag. One mutex serializes every suspend operation,
 * and plaintext buffers are zeroed in finally blocks.
 */
package com.daldato.shared.messaging

import com.daldato.shared.crypto.SignalMessagingProvider
import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.data.MessageRepository
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

/**
 * End-to-end encrypted, relay-forwarded one-to-one text messaging.
 */
class EncryptedMessenger(
    internal val crypto: SignalMessagingProvider,
    private val connection: EncryptedTransport,
    private val messages: MessageRepository,
    private val authorizeConversation: (ConversationId, DeviceId) -> Boolean,
    /**
     * Local policy for incoming chat ciphertexts addressed to this device. Rejected messages are
     * forgotten by the Signal provider and acknowledged at the relay.
     */
    internal val acceptIncoming: (EncryptedEnvelope, Long?) -> Boolean,
) {
    /**
     * Every suspend method takes this lock, so provider state and repository reads and writes from
     * one call never interleave with another call; validateBody runs without it because it is
     * called inside locked methods.
     */
    private val mutex = Mutex()
    /**
     * The transport and the crypto provider must belong to the same device; otherwise construction
     * fails with IllegalArgumentException.
     */
    init { require(connection.device == crypto.deviceId) }

    constructor(
        crypto: SignalMessagingProvider,
        connection: EncryptedTransport,
        messages: MessageRepository,
        authorizeConversation: (ConversationId, DeviceId) -> Boolean,
    ) : this(crypto, connection, messages, authorizeConversation, DefaultAcceptIncoming)

    /**
     * Passing the id of a stored message makes this call a resend instead of a new send; the
     * default id is a fresh random UUID string.
     */
    suspend fun send(recipient: DeviceId, conversation: ConversationId, text: String, id: MessageId = MessageId(UUID.randomUUID().toString()), expiresAtMillis: Long? = null, quiet: Boolean = false): MessageId = mutex.withLock {
        val plainBytes = text.toByteArray(Charsets.UTF_8)
        // The limit counts UTF-8 bytes, not characters: 20,001 three-byte characters make 60,003
        // bytes and are rejected, as is empty text.
        require(plainBytes.size in 1..60_000 && conversation.value.length in 1..80)
        require(authorizeConversation(conversation, recipient)) { "Conversation not authorized" }
        // This lookup happens before sealing, and its result decides between inserting a new
        // record and checking a resend against the stored one.
        val existingBeforeSend = messages.getById(id).getOrThrow()
        val body = try {
            // The plaintext copy is zeroed in finally, so it is cleared even when encoding throws.
            encodeFields(SendBodyWriter(id, this, recipient, conversation, plainBytes, quiet, expiresAtMillis))
        } finally {
            plainBytes.fill(0)
        }
        try {
            val ciphertext = crypto.sealOnce(recipient, id.value, body)
            val wire = EncryptedEnvelope(id.value, crypto.deviceId, recipient, ciphertext).encode()
            if (existingBeforeSend != null) {
                // A resend is allowed only if the stored record came from this device, is in the
                // same conversation and has byte-identical envelope bytes; this check runs before
                // submit, so a conflicting id never reaches the relay.
                require(existingBeforeSend.senderDeviceId == crypto.deviceId &&
                    existingBeforeSend.conversationId == conversation &&
                    existingBeforeSend.envelope.contentEquals(wire))
            } else messages.insert(record(id, conversation, crypto.deviceId, wire, MessageStatus.SENDING)).getOrThrow()
            val relayStatus = try {
                // CancellationException is caught first because it is itself an Exception;
                // rethrowing it leaves the record in SENDING instead of FAILED.
                connection.submit(wire)
            } catch (error: CancellationException) {
                // Preserve structured-concurrency cancellation.
                throw error
            } catch (_: Exception) {
                // Any other transport error marks the record FAILED, then surfaces as an
                // EncryptedTransportException that carries no cause.
                messages.updateStatus(id, MessageStatus.FAILED).getOrThrow()
                throw EncryptedTransportException()
            }
            // A resend never downgrades a message already marked read or delivered.
            if (existingBeforeSend?.status in setOf(MessageStatus.READ, MessageStatus.DELIVERED)) return@withLock id
            // Only an explicit DELIVERED from the relay gives DELIVERED; any other answer records
            // SENT.
            messages.updateStatus(id, if (relayStatus == RelayStatus.DELIVERED) MessageStatus.DELIVERED else MessageStatus.SENT).getOrThrow()
            id
        } finally { body.fill(0) }
    }

    /**
     * Returns how many chat messages were handled per conversation, in first-seen order; if a
     * check throws, later frames are skipped, but earlier ones stay stored and acknowledged.
     */
    suspend fun receive(): Map<ConversationId, Int> = mutex.withLock {
        val counts = linkedMapOf<ConversationId, Int>()
        connection.receive().forEach { frame ->
            val envelope = EncryptedEnvelope.decode(frame)
            // Only chat envelopes are handled here; other channels are skipped.
            if (envelope.channel != EnvelopeChannel.CHAT) return@forEach
            // Do not consume ratchet or replay state for a message addressed to another device.
            require(envelope.recipient == crypto.deviceId)
            // The flag starts true and goes to openOnce through AcceptedFlagStep; if it is false
            // when openOnce returns, the message is dropped below.
            val accepted = Ref.BooleanRef().apply { element = true }
            val plainBytes = crypto.openOnce(envelope.sender, envelope.id, envelope.ciphertext, AcceptedFlagStep(accepted, this, envelope))
            try {
                // A rejected message is forgotten by the provider and acknowledged, but never
                // persisted or counted.
                if (!accepted.element) {
                    crypto.forgetMessage(envelope.sender, envelope.id)
                    connection.acknowledge(envelope.id)
                    return@forEach
                }
                val input = DataInputStream(ByteArrayInputStream(plainBytes))
                // The body must begin with the envelope's own id, sender and recipient, so a body
                // can't be replayed under another envelope.
                require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value &&
                    input.readUTF() == envelope.recipient.value)
                val conversation = ConversationId(input.readUTF())
                // Keep the conversation identifier bounded before it reaches persistence.
                require(conversation.value.length in 1..80)
                // Here the text is only read, within the 60,000-byte limit, and zeroed; it is
                // never stored.
                field(input, 60_000).fill(0)
                readAuthenticatedChatTail(input)
                // Trailing bytes after the tail make the body invalid.
                require(input.available() == 0)
                val id = MessageId(envelope.id)
                // A repeated frame with identical bytes is not inserted again, but it is still
                // acknowledged and counted; different bytes under the same id throw.
                messages.getById(id).getOrThrow()?.let { require(it.envelope.contentEquals(frame)) { "Message identifier conflict" } }
                    ?: messages.insert(record(id, conversation, envelope.sender, frame, MessageStatus.DELIVERED)).getOrThrow()
                // Acknowledging after persistence means the relay is released only once the frame
                // is stored.
                connection.acknowledge(envelope.id)
                // Example: frames in conversations A, A and B give {A=2, B=1}.
                counts[conversation] = (counts[conversation] ?: 0) + 1
            } finally { plainBytes.fill(0) }
        }
        counts
    }

    /**
     * Updates the status of a message this device sent from the relay's delivery indicator.
     */
    suspend fun refreshDelivery(id: MessageId): Unit = mutex.withLock {
        val message = requireNotNull(messages.getById(id).getOrThrow()) { "Unknown message" }
        require(message.senderDeviceId == crypto.deviceId)
        // READ is never overwritten; any other status, DELIVERED included, is replaced by the
        // relay's current answer.
        if (message.status == MessageStatus.READ) return@withLock
        val relayStatus = connection.status(id.value)
        messages.updateStatus(id, if (relayStatus == RelayStatus.DELIVERED) MessageStatus.DELIVERED else MessageStatus.SENT).getOrThrow()
    }

    /**
     * Opens one authenticated received message and returns its text. The decrypted body is not
     * persisted.
     */
    suspend fun readReceivedText(id: MessageId): String = mutex.withLock {
        val message = requireNotNull(messages.getById(id).getOrThrow()) { "Unknown message" }
        val envelope = EncryptedEnvelope.decode(message.envelope)
        require(envelope.recipient == crypto.deviceId)
        // The callback validates the body and applies the incoming policy, and throws on
        // rejection; unlike receive, nothing is forgotten or acknowledged here.
        val plain = crypto.openOnce(envelope.sender, envelope.id, envelope.ciphertext) { body -> require(acceptIncoming(envelope, validateBody(envelope, body))) }
        try {
            val input = DataInputStream(ByteArrayInputStream(plain))
            require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value &&
                input.readUTF() == crypto.deviceId.value)
            // The stored conversation must match the authenticated one.
            require(input.readUTF() == message.conversationId.value)
            val text = field(input, 60_000)
            try {
                readAuthenticatedChatTail(input)
                require(input.available() == 0)
                // The string is built before the inner finally zeroes the text bytes.
                return@withLock String(text, Charsets.UTF_8)
            } finally { text.fill(0) }
        } finally { plain.fill(0) }
    }

    /** Validates a decrypted chat body against its envelope and returns its expiry time. */
    internal fun validateBody(envelope: EncryptedEnvelope, plainBytes: ByteArray): Long? {
        val input = DataInputStream(ByteArrayInputStream(plainBytes))
        require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value &&
            input.readUTF() == envelope.recipient.value)
        val conversation = ConversationId(input.readUTF())
        require(conversation.value.length in 1..80 && authorizeConversation(conversation, envelope.sender)) { "Conversation not authorized" }
        field(input, 60_000).fill(0)
        val expiresAtMillis = readAuthenticatedChatTail(input).first
        require(input.available() == 0)
        return expiresAtMillis
    }

    /** Opens a message this device sent and returns its text. */
    suspend fun readSentText(id: MessageId): String = mutex.withLock {
        // A missing message fails with IllegalStateException here, not the
        // IllegalArgumentException from requireNotNull in the receive-side readers.
        val message = checkNotNull(messages.getById(id).getOrThrow())
        val envelope = EncryptedEnvelope.decode(message.envelope)
        require(envelope.sender == crypto.deviceId &&
            authorizeConversation(message.conversationId, envelope.recipient))
        // Sent ciphertext is reopened through readSentOnce, keyed by the recipient, because this
        // device was the sealer.
        val plain = crypto.readSentOnce(envelope.recipient, envelope.id, envelope.ciphertext)
        try {
            val input = DataInputStream(ByteArrayInputStream(plain))
            require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value &&
                input.readUTF() == envelope.recipient.value &&
                input.readUTF() == message.conversationId.value)
            val text = field(input, 60_000)
            try {
                readAuthenticatedChatTail(input)
                require(input.available() == 0)
                // Because withLock is inline, this return leaves readSentText directly, and the
                // lock is released on the way out.
                return text.decodeToString()
            } finally { text.fill(0) }
        } finally { plain.fill(0) }
    }

    /** Reads the quiet flag from the authenticated body of a sent or received chat message. */
    suspend fun isQuiet(id: MessageId): Boolean = mutex.withLock {
        val message = checkNotNull(messages.getById(id).getOrThrow())
        val envelope = EncryptedEnvelope.decode(message.envelope)
        require(envelope.channel == EnvelopeChannel.CHAT && crypto.deviceId in setOf(envelope.sender, envelope.recipient))
        // The peer is the other party: the recipient for sent messages and the sender for received
        // ones.
        val recipient = if (envelope.sender == crypto.deviceId) envelope.recipient else envelope.sender
        require(authorizeConversation(message.conversationId, recipient))
        val plain = if (envelope.sender == crypto.deviceId) {
            crypto.readSentOnce(recipient, envelope.id, envelope.ciphertext)
        } else {
            // A received message passes the same validation and policy callback as
            // readReceivedText.
            crypto.openOnce(envelope.sender, envelope.id, envelope.ciphertext) { body -> require(acceptIncoming(envelope, validateBody(envelope, body))) }
        }
        try {
            val input = DataInputStream(ByteArrayInputStream(plain))
            require(input.readUTF() == envelope.id && input.readUTF() == envelope.sender.value &&
                input.readUTF() == envelope.recipient.value &&
                input.readUTF() == message.conversationId.value)
            field(input, 60_000).fill(0)
            // The second value of the authenticated tail is the quiet flag.
            return readAuthenticatedChatTail(input).second
        } finally { plain.fill(0) }
    }

    private fun record(id: MessageId, conversation: ConversationId, sender: DeviceId, wire: ByteArray, status: MessageStatus): Message {
        // The same instant fills both time positions, so a new record starts with equal times.
        val now = Clock.System.now()
        // Only the wire envelope is stored, never plaintext; the record is always TEXT and has
        // empty metadata lists.
        return Message(id, conversation, sender, now, now, wire, null, MessageType.TEXT, status, null, 0, null, null, null, false, emptyMap(), MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList()))
    }
}
