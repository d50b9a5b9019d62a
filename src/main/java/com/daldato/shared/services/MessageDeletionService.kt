/*
 * Deletes messages for this account or for everyone, and carries those deletions to peers over an
 * encrypted deletion channel. A local delete checks the reference with authorizeReference and
 * stores the resulting MessageDeletion in one state transaction, together with a queued request
 * control for each chosen peer device. It then calls projectDeletion to tombstone the database row
 * and forget the message keys. recover re-projects stored deletions and resends queued controls,
 * while receive opens incoming deletion envelopes, applies a peer's receipt or request, and queues
 * a receipt of its own. Stored records are keyed by deletionKey, and projectDeletion clears that
 * key from pendingDeletions once it has been handled.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.crypto.MessagingFailure
import com.daldato.shared.crypto.MessagingSecurityException
import com.daldato.shared.crypto.encodeFields
import com.daldato.shared.crypto.field
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EncryptedTransportException
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.messaging.RelayStatus
import com.daldato.shared.messaging.readAuthenticatedChatTail

import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.UTFDataFormatException
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.min

/**
 * The group callbacks default to refusing permission, doing nothing and returning no recipients.
 * With those defaults a remote group request fails its permission check, and a group FOR_EVERYONE
 * delete fails both its permission check and its non-empty peer check.
 */
class MessageDeletionService(
    private val database: SaatvaDatabase,
    private val repositories: RepositoriesImpl,
    private val state: LocalServiceStore,
    internal val crypto: LibSignalMessagingProvider,
    private val trust: DeviceTrustService,
    privacy: PrivacyService,
    private val transport: EncryptedTransport,
    private val now: () -> Long,
    private val groupPermission: (ConversationId, DeviceId, DeviceId) -> Boolean = { _, _, _ -> false },
    private val ensureGroupContext: suspend (ConversationId, DeviceId, DeviceId) -> Unit = { _, _, _ -> },
    private val groupRecipients: (ConversationId) -> List<DeviceId> = { emptyList() },
) {
    // Seals outgoing controls in recover and opens incoming envelopes in receive, both on the
    // DELETION channel.
    private val channel = ServiceChannel(crypto, transport, trust, privacy, EnvelopeChannel.DELETION, false, false)

    // wire is the stored envelope of the original message; requests sent for group messages carry
    // an empty wire instead.
    internal data class Request(val message: MessageId, val conversation: ConversationId, val sender: DeviceId, val wire: ByteArray)

    // Throws SecurityException rather than IllegalArgumentException; receive answers both kinds
    // with a negative receipt.
    private fun permitted(value: Boolean) {
        if (!value) throw SecurityException("Deletion not authorized")
    }

    // Field order is tag, this device, peer, control id, message, conversation, original sender,
    // then the wire as a length-prefixed field, which parse reads back in the same order.
    private fun requestBytes(value: Request, peer: DeviceId, control: String): ByteArray =
        encodeFields { out ->
        out.writeUTF("saatva-delete-v1")
        out.writeUTF(crypto.deviceId.value)
        out.writeUTF(peer.value)
        out.writeUTF(control)
        out.writeUTF(value.message.value)
        out.writeUTF(value.conversation.value)
        out.writeUTF(value.sender.value)
        out.field(value.wire)
    }

    // Rejects a message id that is not 36 characters of lowercase hex or hyphen, a conversation id
    // outside 1..80 characters, a wire longer than 65,000 bytes and any trailing byte; truncated
    // input makes readUTF or readFully throw EOFException, which receive also handles.
    private fun parse(bytes: ByteArray): Request {
        val input = DataInputStream(ByteArrayInputStream(bytes))
        require(input.readUTF() == "saatva-delete-v1")
        // sender, recipient and control id are not needed here
        input.readUTF()
        input.readUTF()
        input.readUTF()
        // The wire length is compared with available() before the array is allocated, so a
        // declared length of 60,000 with only 10 bytes left fails without allocating 60,000 bytes.
        return Request(
            MessageId(input.readUTF()).also { require(it.value.matches(Regex("[a-f0-9-]{36}"))) },
            ConversationId(input.readUTF()).also { require(it.value.length in 1..80) },
            DeviceId(input.readUTF()),
            ByteArray(input.readInt().also { require(it in 0..65_000 && it <= input.available()) })
                .also { input.readFully(it) },
        ).also { require(input.available() == 0) }
    }

    // Binds a group deletion to the referenced message, conversation and original sender.
    private fun groupBinding(request: Request): ByteArray = state.transaction(GroupBindingDigest(request))

    // Checks that a request names a message this device may delete and builds the record to store;
    // actor is the requesting device and remote marks requests received from peers. Group
    // references are bound by groupBinding and skip the envelope checks. Direct references are
    // bound by the hash of the original envelope, and the plaintext is reopened once to confirm
    // that its ids match the request.
    private suspend fun authorizeReference(request: Request, actor: DeviceId, remote: Boolean): MessageDeletion {
        val own = trust.requireActive(crypto.deviceId)
        // An unknown conversation is looked up again only for an empty wire, after
        // ensureGroupContext has had a chance to create it; a direct request for an unknown
        // conversation continues with conversation null.
        val conversation = repositories.getById(request.conversation).getOrThrow() ?: request.takeIf { it.wire.isEmpty() }?.let {
            ensureGroupContext(request.conversation, actor, request.sender)
            repositories.getById(request.conversation).getOrThrow()
        }
        // When the conversation is known, this account must be one of its participants.
        conversation?.let { require(it.participants.any { participant -> participant.userId == own.userId }) }
        val row = repositories.getById(request.message).getOrThrow()
        row?.let {
            // A locally stored message must agree with the request on conversation and sender;
            // with no stored row the request still proceeds.
            require(it.conversationId == request.conversation && it.senderDeviceId == request.sender)
        }
        if (conversation?.type == ConversationType.GROUP) {
            // Remote group requests must carry an empty wire, while a local delete may pass the
            // stored envelope here.
            require(request.wire.isEmpty() || !remote)
            // A local delete by this device skips the callback, so FOR_ME on a group message needs
            // no group permission; delete checks permission itself for FOR_EVERYONE.
            if (remote || actor != crypto.deviceId) permitted(groupPermission(request.conversation, actor, request.sender))
            return MessageDeletion(request.message, request.conversation, own.userId, request.sender, groupBinding(request), now(), false, true, true)
        }
        val original = EncryptedEnvelope.decode(request.wire)
        // The embedded envelope must be a chat envelope whose id and sender equal the request's
        // message and sender.
        require(original.channel == EnvelopeChannel.CHAT && original.id == request.message.value && original.sender == request.sender)
        val senderUser = trust.device(original.sender)?.userId ?: throw SecurityException("Unknown original device")
        val recipientUser = trust.device(original.recipient)?.userId ?: throw SecurityException("Unknown recipient device")
        // Both the original sender's user and the recipient's user must take part in the known
        // conversation.
        conversation?.let {
            permitted(it.participants.any { participant -> participant.userId == senderUser })
            permitted(it.participants.any { participant -> participant.userId == recipientUser })
        }
        // A peer may ask this device to delete a message only if this account received it and the
        // asking device belongs to the original sender's user.
        if (remote) {
            permitted(recipientUser == own.userId)
            permitted(trust.device(actor)?.userId == senderUser)
        }
        val hash = ContentProtection.hash(request.wire)
        // If the message is stored here, its envelope must hash exactly like the wire carried in
        // the request.
        row?.let { require(MessageDigest.isEqual(ContentProtection.hash(it.envelope), hash)) }
        val record = MessageDeletion(request.message, request.conversation, own.userId, request.sender, hash, now(), false, true)
        val known = state.transaction(DeletionsListReader).firstOrNull { it.message == record.message }
        // A repeat request for a message already deleted returns after matching the stored
        // binding, without reopening the ciphertext.
        if (known != null) {
            require(MessageDigest.isEqual(known.bindingHash, hash))
            return record
        }
        // Three cases: this device sent the original, this device received it, or this device was
        // neither party.
        val plain = if (crypto.deviceId == original.sender) {
            crypto.readSentOnce(original.recipient, original.id, original.ciphertext)
        } else if (crypto.deviceId == original.recipient) {
            // The sender's public identity is pinned from the trust record before openOnce
            // decrypts.
            crypto.pinPeerIdentity(original.sender, DeviceTrustService.publicIdentity(checkNotNull(trust.device(original.sender))))
            crypto.openOnce(original.sender, original.id, original.ciphertext)
        } else {
            // A device that was neither party relies on the plaintext proof it restored earlier.
            val proof = state.transaction(RestoredTextLookup(request))
            // The restored proof has to match the conversation, the sender and the envelope hash
            // before the record is accepted.
            permitted(
                proof != null && proof.conversation == request.conversation && proof.sender == request.sender &&
                    MessageDigest.isEqual(proof.envelopeHash, hash),
            )
            return record
        }
        try {
            val input = DataInputStream(ByteArrayInputStream(plain))
            // The plaintext starts with message id, sender, recipient and conversation, and all
            // four must match the request.
            require(
                input.readUTF() == original.id && input.readUTF() == original.sender.value &&
                    input.readUTF() == original.recipient.value && input.readUTF() == request.conversation.value,
            )
            // The message body is read with a 60,000 limit only to move past it and is zeroed at
            // once; the authenticated tail is checked next.
            input.field(60_000).fill(0)
            readAuthenticatedChatTail(input)
        } finally {
            // The decrypted plaintext is zeroed even when one of the checks throws.
            plain.fill(0)
        }
        return record
    }

    suspend fun delete(id: MessageId, scope: DeleteScope): Result<MessageDeletion> = result {
        val own = trust.requireActive(crypto.deviceId)
        val row = checkNotNull(repositories.getById(id).getOrThrow())
        val conversation = checkNotNull(repositories.getById(row.conversationId).getOrThrow())
        val group = conversation.type == ConversationType.GROUP
        // Deleting for everyone needs sendMessages, plus group permission in a group or authorship
        // by this account in a direct chat.
        if (scope == DeleteScope.FOR_EVERYONE) {
            check(own.permissions.sendMessages)
            check(if (group) groupPermission(row.conversationId, crypto.deviceId, row.senderDeviceId) else trust.device(row.senderDeviceId)?.userId == own.userId)
        }
        val request = Request(id, row.conversationId, row.senderDeviceId, row.envelope)
        val authorized = authorizeReference(request, crypto.deviceId, false)
        // The scope sets exactly one of the two flags on the authorized record.
        val record = authorized.copy(hiddenForAccount = scope == DeleteScope.FOR_ME, forEveryone = scope == DeleteScope.FOR_EVERYONE)
        // Example: in a direct chat between user A (devices a1, a2) and user B (device b1),
        // deleting from a1 yields peers [b1], because a2 belongs to the same user; devices that
        // cannot receive are dropped too.
        val peers = if (scope == DeleteScope.FOR_EVERYONE) {
            (if (group) groupRecipients(row.conversationId) else conversation.participants.flatMap { it.deviceIds })
                .distinct()
                .filter { it != crypto.deviceId && (group || trust.device(it)?.userId != own.userId) && trust.canReceive(it) }
        } else emptyList()
        // A deletion for everyone with no reachable peer fails before anything is stored.
        check(scope != DeleteScope.FOR_EVERYONE || peers.isNotEmpty())
        val controls = peers.map { peer ->
            val key = UUID.randomUUID().toString()
            // Group controls strip the wire, which meets the empty-wire rule that
            // authorizeReference applies to remote group requests.
            val body = requestBytes(if (group) request.copy(wire = byteArrayOf()) else request, peer, key)
            require(body.size <= 65_536)
            // The random key is written into the body as the control id, and recover later uses it
            // as the envelope id when sealing.
            key to PendingDeletionControl(peer, id, false, body)
        }
        try {
            // The record and all of its controls are written in one transaction; the control
            // bodies held here are zeroed afterwards whether or not it succeeds.
            state.transaction(DeletionRecordWriter(this, record, controls))
        } finally {
            controls.forEach { (_, control) -> control.body.fill(0) }
        }
        projectDeletion(database, state, crypto, record)
        // Returns the stored record rather than the local copy, since merging may have kept an
        // earlier appliedAt or extra flags.
        state.transaction(DeletionsListReader).first { it.message == record.message }
    }

    fun deliveries(id: MessageId): List<DeletionDelivery> {
        trust.requireActive(crypto.deviceId)
        return state.transaction(DeliveriesFor(id))
    }

    // Re-projects every stored deletion, then resends queued controls; the count includes every
    // submission that did not throw, delivered or not.
    suspend fun recover(): Result<Int> = result {
        trust.requireActive(crypto.deviceId)
        state.transaction(DeletionsListReader).forEach { projectDeletion(database, state, crypto, it) }
        var count = 0
        // Controls already delivered or settled by a receipt are not sent again.
        state.transaction { it.deletionOutbox.filterValues { control -> control.phase == DeletionDelivery.QUEUED } }.forEach { (id, control) ->
            if (!control.receipt && !trust.requireActive(crypto.deviceId).permissions.sendMessages) return@forEach
            try {
                // An original still waiting to be sent is stored with status SENDING or FAILED.
                repositories.getById(control.message).getOrThrow()?.takeIf {
                    it.senderDeviceId == crypto.deviceId && it.status in setOf(MessageStatus.SENDING, MessageStatus.FAILED)
                }?.envelope?.let {
                    // Only request controls resubmit the unsent original, and it goes out ahead of
                    // the deletion request that refers to it.
                    if (!control.receipt) transport.submit(it)
                }
                val status = transport.submit(channel.seal(control.peer, id, control.body))
                if (status == RelayStatus.DELIVERED) {
                    // The phase is set only if it is still QUEUED, so a change made while the
                    // submit was in flight is kept.
                    state.transaction { s -> s.deletionOutbox[id]?.takeIf { it.phase == DeletionDelivery.QUEUED }?.let { s.deletionOutbox[id] = it.copy(phase = DeletionDelivery.DELIVERED) } }
                }
                // Once a receipt is delivered, the pairwise state kept for that control id is
                // forgotten.
                if (status == RelayStatus.DELIVERED && control.receipt) crypto.forgetPeerMessage(control.peer, id)
                count++
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (e: EncryptedTransportException) {
                return@forEach
            }
        }
        count
    }

    private fun receipt(id: String, request: Request, peer: DeviceId, accepted: Boolean) {
        // The receipt id is derived from the request id and this device. A repeated request
        // therefore maps to the same key, and the receipt already queued under it is kept instead of
        // adding one.
        val control = UUID.nameUUIDFromBytes("delete-result:$id:${crypto.deviceId.value}".encodeToByteArray()).toString()
        // writeBoolean writes a single byte, 1 or 0, which receive reads back with
        // readUnsignedByte.
        val body = encodeFields { out ->
            out.writeUTF("saatva-delete-result-v1")
            out.writeUTF(crypto.deviceId.value)
            out.writeUTF(peer.value)
            out.writeUTF(control)
            out.writeUTF(id)
            out.writeUTF(request.message.value)
            out.writeBoolean(accepted)
        }
        state.transaction(SeedReceiptControl(control, peer, request, body))
    }

    // Processes each pending envelope on the deletion channel and returns how many receipts and
    // accepted requests were applied. A malformed or refused envelope is acknowledged so that it
    // is not delivered again.
    suspend fun receive(): Result<Int> = result {
        trust.requireActive(crypto.deviceId)
        var count = 0
        for (wire in transport.receive()) {
            val header = EncryptedEnvelope.decode(wire)
            if (header.channel != EnvelopeChannel.DELETION) continue
            // An envelope whose id was already erased for its sender is acknowledged without being
            // opened.
            if (crypto.isPeerMessageErased(header.sender, header.id)) {
                transport.acknowledge(header.id)
                continue
            }
            val (envelope, body) = try {
                channel.open(wire) { opened, plain -> opened to plain }
            } catch (rejected: MessagingSecurityException) {
                // A storage failure escapes, ending the whole receive with the envelope
                // unacknowledged; every other rejection drops it.
                if (rejected.reason == MessagingFailure.STORAGE_FAILURE) throw rejected
                transport.acknowledge(header.id)
                continue
            } catch (e: IllegalArgumentException) {
                transport.acknowledge(header.id)
                continue
            } catch (e: SecurityException) {
                // This device's own status is checked first, so an exception from requireActive
                // ends the loop without acknowledging.
                trust.requireActive(crypto.deviceId)
                transport.acknowledge(header.id)
                continue
            } catch (e: EOFException) {
                transport.acknowledge(header.id)
                continue
            } catch (e: UTFDataFormatException) {
                transport.acknowledge(header.id)
                continue
            }
            try {
                val tagged = DataInputStream(ByteArrayInputStream(body))
                // Requests and receipts share a four-field header: tag, sender, recipient and
                // control id; only the tag is used here.
                val tag = tagged.readUTF()
                tagged.readUTF()
                tagged.readUTF()
                tagged.readUTF()
                if (tag == "saatva-delete-result-v1") {
                    // A peer reports whether it applied one of our deletion requests.
                    val requestId = tagged.readUTF()
                    val target = MessageId(tagged.readUTF())
                    // The accepted byte must be 0 or 1 and must be the last byte of the body.
                    val accepted = tagged.readUnsignedByte().also { require(it in 0..1 && tagged.available() == 0) } == 1
                    state.transaction(ApplyDeletionReceipt(requestId, envelope, target, accepted))
                    crypto.forgetPeerMessage(envelope.sender, requestId)
                    count++
                } else {
                    val request = parse(body)
                    // A request may not reuse the id of the message it asks to delete.
                    require(envelope.id != request.message.value)
                    try {
                        permitted(trust.device(envelope.sender)?.permissions?.sendMessages ?: false)
                        val record = authorizeReference(request, envelope.sender, true)
                        state.transaction(DeletionRecordWriter(this, record, emptyList()))
                        // A direct message that was never stored here has its keys forgotten, so
                        // it cannot be opened if it arrives later.
                        if (!record.group && repositories.getById(record.message).getOrThrow() == null) {
                            crypto.forgetPeerMessage(record.originalSender, record.message.value)
                        }
                        projectDeletion(database, state, crypto, record)
                        // A positive receipt is queued only after the record has been written and
                        // projected.
                        receipt(envelope.id, request, envelope.sender, true)
                        count++
                    } catch (e: SecurityException) {
                        receipt(envelope.id, request, envelope.sender, false)
                    } catch (e: IllegalArgumentException) {
                        receipt(envelope.id, request, envelope.sender, false)
                    }
                }
                crypto.forgetPeerMessage(envelope.sender, envelope.id)
                transport.acknowledge(envelope.id)
            } catch (e: IllegalArgumentException) {
                crypto.forgetPeerMessage(envelope.sender, envelope.id)
                transport.acknowledge(envelope.id)
            } catch (e: SecurityException) {
                trust.requireActive(crypto.deviceId)
                crypto.forgetPeerMessage(envelope.sender, envelope.id)
                transport.acknowledge(envelope.id)
            } catch (e: EOFException) {
                crypto.forgetPeerMessage(envelope.sender, envelope.id)
                transport.acknowledge(envelope.id)
            } catch (e: UTFDataFormatException) {
                crypto.forgetPeerMessage(envelope.sender, envelope.id)
                transport.acknowledge(envelope.id)
            } finally {
                // The decrypted body is zeroed on every path out of this block.
                body.fill(0)
            }
        }
        count
    }
}

/**
 * Example: sender d1, conversation c1, message id m and a direct message give "d1|c1|m|false", so
 * a group deletion of the same ids gets a separate key.
 */
fun deletionKey(value: MessageDeletion) =
    "${value.originalSender.value}|${value.conversation.value}|${value.message.value}|${value.group}"

// Lowercase hex of the hashed deletion key.
fun deletionEntity(value: MessageDeletion) =
    ContentProtection.hash(deletionKey(value).encodeToByteArray()).joinToString("") { "%02x".format(it) }

/**
 * Validates a record before storing it under its deletionKey. An existing entry must have the same
 * binding hash; the merged entry then keeps the earlier appliedAt and the union of the flags.
 * Example: old (appliedAt 100, hiddenForAccount) plus new (appliedAt 150, forEveryone) gives
 * appliedAt 100 with both flags set. The key is always added to pendingDeletions.
 */
internal fun mergeDeletion(state: LocalServiceState, value: MessageDeletion) {
    require(state.account == value.account.value && value.bindingHash.size == 32 && (value.hiddenForAccount || value.forEveryone))
    require(Regex("[a-f0-9-]{36}").matches(value.message.value))
    require(value.conversation.value.length in 1..80 && value.appliedAt >= 0)
    require(Regex("[A-Za-z0-9_-]{1,80}").matches(value.originalSender.value))
    val key = deletionKey(value)
    val old = state.deletions[key]
    if (old != null) require(MessageDigest.isEqual(old.bindingHash, value.bindingHash))
    state.deletions[key] = value.copy(
        appliedAt = min(value.appliedAt, old?.appliedAt ?: value.appliedAt),
        hiddenForAccount = value.hiddenForAccount || old?.hiddenForAccount == true,
        forEveryone = value.forEveryone || old?.forEveryone == true,
    )
    state.pendingDeletions += key
}

/**
 * Applies the stored merged record for a deletion, so the record must already exist in state. Rows
 * that do not match are dropped from pending without being touched.
 */
internal fun projectDeletion(database: SaatvaDatabase, state: LocalServiceStore, crypto: LibSignalMessagingProvider, requested: MessageDeletion) {
    val value = state.transaction { checkNotNull(it.deletions[deletionKey(requested)]) }
    val q = database.saatvaDatabaseQueries
    val row = q.selectMessageById(value.message.value).executeAsOneOrNull()
    // A row with the same id but a different sender or conversation is left untouched, and the
    // deletion is no longer pending.
    if (row != null && (row.sender_device_id != value.originalSender.value || row.conversation_id != value.conversation.value)) {
        state.transaction { it.pendingDeletions.remove(deletionKey(value)) }
        return
    }
    // A group deletion with no stored row has nothing to tombstone, so it leaves pending at once.
    if (value.group && row == null) {
        state.transaction { it.pendingDeletions.remove(deletionKey(value)) }
        return
    }
    // For direct messages the stored envelope must hash to the binding; a mismatch throws and
    // leaves the key pending.
    if (row != null && !value.group) require(MessageDigest.isEqual(ContentProtection.hash(row.envelope), value.bindingHash))
    if (row != null) {
        val envelope = EncryptedEnvelope.decode(row.envelope)
        if (value.group) {
            // Forget every pairwise packet that carried this group message, including the stored one.
            val local = state.transaction { it.groupPending[value.message.value].orEmpty() }
            for (packet in local + row.envelope) {
                val outer = EncryptedEnvelope.decode(packet)
                // The peer is the other party of each pairwise packet, whichever side this device
                // was on.
                val peer = if (outer.sender == crypto.deviceId) outer.recipient else outer.sender
                crypto.forgetPeerMessage(peer, outer.id)
                // Packets received by this device are recorded as retired under "sender:id".
                if (outer.recipient == crypto.deviceId) state.transaction { it.retiredGroupEnvelopes.add("${outer.sender.value}:${outer.id}") }
            }
            crypto.forgetMessage(value.originalSender, value.message.value)
        } else {
            crypto.forgetPeerMessage(if (envelope.sender == crypto.deviceId) envelope.recipient else envelope.sender, value.message.value)
        }
        state.transaction { s ->
            s.restoredMessages -= value.message.value
            s.groupMessages -= value.message.value
            s.groupPending -= value.message.value
            expireAttachmentReferences(s, value.message.value)
            s.search.entries.removeAll { it.value.source == value.message.value && it.value.kind in setOf(SearchKind.MESSAGE, SearchKind.DOCUMENT) }
        }
        database.transaction {
            q.clearReplyReferences(value.message.value)
            q.eraseExpiredMedia(value.message.value)
            // The scope is stored as an ordinal; hiddenForAccount wins, so a record with both
            // flags is tombstoned as FOR_ME.
            q.applyMessageTombstone(value.appliedAt, if (value.hiddenForAccount) DeleteScope.FOR_ME.ordinal.toLong() else DeleteScope.FOR_EVERYONE.ordinal.toLong(), value.message.value)
        }
    }
    // A direct deletion whose message is not stored here also reaches this line, so it leaves
    // pending without any tombstone being written.
    state.transaction { it.pendingDeletions.remove(deletionKey(value)) }
}
