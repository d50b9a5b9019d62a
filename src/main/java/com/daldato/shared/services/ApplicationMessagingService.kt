package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.SignalMessagingProvider
import com.daldato.shared.data.ConversationRepository
import com.daldato.shared.data.MessageRepository
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedMessenger
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import java.util.UUID

class ApplicationMessagingService(
    internal val crypto: SignalMessagingProvider,
    internal val connection: EncryptedTransport,
    private val messages: MessageRepository,
    private val conversations: ConversationRepository,
    internal val trust: DeviceTrustService,
    internal val privacy: PrivacyService,
    internal val expiry: MessageExpiryService,
    internal val history: LocalServiceStore? = null,
    private val authorizeHistory: (ConversationId) -> Boolean = { true },
    internal val holdUnknownSenders: Boolean = false,
    private val verifyOnEstablish: Boolean = true,
    private val authorizeConversation: (ConversationId, DeviceId) -> Boolean,
) {
    internal val observed = LinkedHashSet<DeviceId>()
    internal val held = LinkedHashSet<DeviceId>()

    // Transport wrapper that records seen peers and holds envelopes from unknown senders.
    private val guarded = GuardedTransport(this)
    private val messenger = EncryptedMessenger(crypto, guarded, messages, authorizeConversation) { envelope, expiresAtMs ->
        expiresAtMs?.let { expiry.schedule(MessageId(envelope.id), envelope.sender, it) }
        // Returning false tells the messenger to discard the envelope; scheduling first means an
        // already-past deadline is seen as expired by the following check.
        !expiry.expired(MessageId(envelope.id))
    }

    fun heldSenders(): Set<DeviceId> = synchronized(held) { held.toSet() }
    fun released(sender: DeviceId) { synchronized(held) { held.remove(sender) } }
    fun hold(sender: DeviceId) = synchronized(held) { if (held.size < 16) held += sender }

    private fun authorize(peer: DeviceId) {
        val local = trust.requireActive(crypto.deviceId)
        if (!local.permissions.sendMessages || !trust.canReceive(peer)) throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
        if (!privacy.allowPeer(peer)) throw ApplicationServiceException(ApplicationFailure.BLOCKED)
    }

    suspend fun establishSession(peer: DeviceId): Result<Unit> = result {
        authorize(peer)
        val key = DeviceTrustService.publicIdentity(checkNotNull(trust.device(peer)))
        crypto.pinPeerIdentity(peer, key)
        // The identity is pinned before the session is built so the prekey bundle is checked
        // against the trusted key, not whatever the server returned.
        crypto.establishSession(peer, connection.claimPreKey(peer))
        // The raw connection is used here, so establishing a session never adds the peer to the
        // held set.
        if (verifyOnEstablish) crypto.markVerified(peer, key)
    }

    suspend fun send(peer: DeviceId, conversation: ConversationId, text: String, id: MessageId = MessageId(UUID.randomUUID().toString()), quiet: Boolean = false): Result<MessageId> = result {
        authorize(peer)
        // An id that has already expired cannot be reused for a new send.
        if (expiry.expired(id)) throw ApplicationServiceException(ApplicationFailure.EXPIRED)
        if (!crypto.hasSession(peer)) establishSession(peer).getOrThrow()
        val expiresAtMs = expiry.deadline(conversation, id)
        if (expiresAtMs != null) expiry.schedule(id, peer, expiresAtMs)
        val messageId = messenger.send(peer, conversation, text, id, expiresAtMs, quiet)
        // Sending into a conversation clears its unread count; a failure here fails the whole send
        // after the message was already handed to the messenger.
        conversations.updateUnreadCount(conversation, 0).getOrThrow()
        messageId
    }

    suspend fun retry(peer: DeviceId, conversation: ConversationId, text: String, id: MessageId): Result<MessageId> = result {
        authorize(peer)
        if (expiry.expired(id)) throw ApplicationServiceException(ApplicationFailure.EXPIRED)
        // A retry keeps the original message's quiet flag instead of taking one from the caller.
        send(peer, conversation, text, id, messenger.isQuiet(id)).getOrThrow()
    }

    suspend fun isQuiet(id: MessageId): Result<Boolean> = result {
        trust.requireActive(crypto.deviceId)
        require(!expiry.expired(id))
        val message = checkNotNull(messages.getById(id).getOrThrow())
        require(message.deletedAt == null)
        // A restored history record takes precedence, but only if it matches the stored message's
        // conversation, sender and envelope hash; any mismatch fails the call rather than falling
        // back.
        history?.transaction { it.restored(id.value) }?.let {
            require(
                authorizeHistory(message.conversationId) &&
                    it.conversation == message.conversationId &&
                    it.sender == message.senderDeviceId &&
                    it.envelopeHash.contentEquals(ContentProtection.hash(message.envelope))
            )
            return@result it.quiet
        }
        messenger.isQuiet(id)
    }

    suspend fun publishPreKey(): Result<Unit> = result { trust.requireActive(crypto.deviceId); connection.publish(crypto.publishPreKey()) }

    suspend fun sendToUser(user: UserId, conversation: ConversationId, text: String, id: MessageId = MessageId(UUID.randomUUID().toString())): Result<Map<DeviceId, MessageId>> = result {
        val peers = trust.devices().filter {
            it.userId == user && trust.canReceive(it.deviceId) && it.deviceId != crypto.deviceId
        }
        require(peers.isNotEmpty())
        peers.associate {
            // With several devices each one gets its own id derived from the base id.
            val messageId = if (peers.size == 1) id else MessageId(UUID.nameUUIDFromBytes((id.value + ":" + it.deviceId.value).encodeToByteArray()).toString())
            it.deviceId to send(it.deviceId, conversation, text, messageId, quiet = false).getOrThrow()
        }
    }

    suspend fun receive(): Result<Int> = result {
        expiry.cleanup()
        val counts = messenger.receive()
        counts.forEach { (conversation, count) -> conversations.updateUnreadCount(conversation, count).getOrThrow() }
        val total = counts.values.sum()
        // Every peer seen in this batch is reported; a device that is unknown, revoked or not yet
        // verified is skipped, so one such peer cannot fail the whole receive.
        observed.filter(trust::canReceive).forEach(trust::provedPeerMessage)
        // Cleanup runs again so messages whose timers were scheduled while receiving are removed
        // before returning.
        expiry.cleanup()
        total
    }

    suspend fun refreshDelivery(id: MessageId): Result<Unit> = result { trust.requireActive(crypto.deviceId); messenger.refreshDelivery(id) }

    suspend fun read(id: MessageId): Result<String> = result {
        trust.requireActive(crypto.deviceId)
        if (expiry.expired(id)) throw ApplicationServiceException(ApplicationFailure.EXPIRED)
        val message = checkNotNull(messages.getById(id).getOrThrow())
        require(message.deletedAt == null)
        // A history deletion mark hides the message even though the repository row is not marked
        // deleted.
        require(history?.transaction { it.isDeleted(id.value, message) } != true) { "Message deleted" }
        history?.transaction { it.restored(id.value) }?.let {
            require(
                authorizeHistory(message.conversationId) &&
                    it.conversation == message.conversationId &&
                    it.sender == message.senderDeviceId &&
                    it.envelopeHash.contentEquals(ContentProtection.hash(message.envelope))
            )
            return@result it.text
        }
        if (message.senderDeviceId != crypto.deviceId) messenger.readReceivedText(id) else messenger.readSentText(id)
    }

    suspend fun message(id: MessageId): Result<Message?> = result {
        trust.requireActive(crypto.deviceId)
        (if (expiry.expired(id)) null else messages.getById(id).getOrThrow())?.also {
            require(it.deletedAt == null)
            require(history?.transaction { h -> h.isDeleted(id.value, it) } != true) { "Message deleted" }
            // Hidden history entries skip envelope checks and rely only on history authorization.
            if (history?.transaction { h -> h.isHidden(id.value) } == true) {
                require(authorizeHistory(it.conversationId))
            } else {
                val envelope = EncryptedEnvelope.decode(it.envelope)
                require(envelope.channel == EnvelopeChannel.CHAT)
                // The peer is the other party of the envelope, whichever direction it travelled.
                val peer = if (envelope.sender == crypto.deviceId) envelope.recipient else envelope.sender
                require(setOf(envelope.sender, envelope.recipient).contains(crypto.deviceId) && authorizeConversation(it.conversationId, peer))
            }
        }
    }
}

/** A restored history entry is shown without the envelope checks. */
internal fun LocalServiceState.isHidden(id: String): Boolean = RestoredMessageExists(MessageId(id))(this)

internal fun LocalServiceState.isDeleted(id: String, message: Message): Boolean =
    message.messageId.value == id && FindDeletionFor(message)(this) != null
