/*
 * Turns local changes and incoming peer updates into validated delta operations, stores them in
 * LocalServiceStore, and projects them into the repositories, trust service and privacy service.
 * Local changes enter through record, which checks the payload, stores the operation and projects
 * it at once. send and receive exchange encrypted sync frames: a batch frame's operations are
 * checked for signature, Merkle proof and payload rules, offered to the store's winner decision,
 * projected, and answered with an acknowledgement frame. Projection that lacks a conversation,
 * message or vouched device throws DeferredProjection and is retried later through
 * recoverProjections, which send and receive run before exchanging frames.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageDeletion
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.SelfMessage
import com.daldato.shared.domain.UserId
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import org.signal.libsignal.protocol.IdentityKey
import java.util.UUID

/**
 * Collaborators are injected. now is the clock used for the future bound on incoming operation
 * clocks and for immediate message deletion. With the default userExists always true,
 * provisionPeer is never reached. applyDeletion runs after a deletion is merged, and again when a
 * message arrives for which the store already holds a deletion.
 */
class DeltaSyncService(
    internal val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    private val state: LocalServiceStore,
    private val trust: DeviceTrustService,
    private val privacy: PrivacyService,
    private val repositories: RepositoriesImpl,
    private val expiry: MessageExpiryService,
    internal val now: () -> Long = { System.currentTimeMillis() },
    private val userExists: (UserId) -> Boolean = { true },
    private val provisionPeer: (UserId) -> Unit = {},
    private val applyDeletion: (MessageDeletion) -> Unit,
) {
    fun root(): String = state.transaction(DeltaSyncServiceRoot)

    // Validates a local change, stores it as an operation and projects it at once. Contact and
    // block changes need the manageContacts permission. entityId must be 1 to 128 characters and
    // the payload 1 to 24000 bytes. Failures surface as IllegalStateException from check, or as
    // IllegalArgumentException from require and failValidation, before anything is stored.
    suspend fun record(kind: DeltaKind, entityId: String, payload: ByteArray): DeltaOperation {
        val local = trust.requireSync(crypto.deviceId)
        check(kind !in setOf(DeltaKind.CONTACT, DeltaKind.BLOCK_USER) || local.permissions.manageContacts)
        require(entityId.length in 1..128)
        require(payload.size in 1..24000)
        validate(kind, payload)
        // A block payload must name the same user as entityId, so the entity the operation is
        // stored under is the user it blocks.
        if (kind == DeltaKind.BLOCK_USER) {
            val block = try {
                serviceJson.decodeFromString<BlockUserDelta>(payload.decodeToString())
            } catch (e: Exception) { failValidation() }
            require(block.target.value == entityId)
        }
        if (kind == DeltaKind.SELF_MESSAGE) {
            validateSelf(payload, entityId, crypto.deviceId)
        }
        // The entity of a deletion comes from deletionEntity, so a caller cannot file a deletion
        // under another key.
        if (kind == DeltaKind.DELETION_STATE) {
            val deletion = try {
                serviceJson.decodeFromString<MessageDeletion>(payload.decodeToString())
            } catch (e: Exception) { failValidation() }
            require(deletionEntity(deletion) == entityId)
        }
        // The transaction returns the stored operation, and recoverOperation then projects it. A
        // DeferredProjection there does not fail the call, so the operation is still returned.
        return state.transaction(DeltaSyncServiceRecordOperation(this, kind, entityId, payload)).also {
            recoverOperation(it)
        }
    }

    suspend fun recordMessage(message: Message): DeltaOperation =
        record(DeltaKind.MESSAGE, message.messageId.value, serviceJson.encodeToString(message).encodeToByteArray())

    // The draft is cleared before serializing, so unsent draft text never becomes part of a
    // conversation delta; projection clears it again on the receiving side.
    suspend fun recordConversation(conversation: Conversation): DeltaOperation =
        record(DeltaKind.CONVERSATION, conversation.conversationId.value, serviceJson.encodeToString(conversation.copy(draft = null)).encodeToByteArray())

    suspend fun recordContact(contact: Contact): DeltaOperation =
        record(DeltaKind.CONTACT, contact.contactId.value, serviceJson.encodeToString(contact).encodeToByteArray())

    suspend fun recordBlock(target: UserId, blocked: Boolean): DeltaOperation =
        record(DeltaKind.BLOCK_USER, target.value, serviceJson.encodeToString(BlockUserDelta(target, blocked)).encodeToByteArray())

    suspend fun recordSelfMessage(message: SelfMessage): DeltaOperation =
        record(DeltaKind.SELF_MESSAGE, message.id, serviceJson.encodeToString(message).encodeToByteArray())

    suspend fun recordDeletion(value: MessageDeletion): DeltaOperation =
        record(DeltaKind.DELETION_STATE, deletionEntity(value), serviceJson.encodeToString(value).encodeToByteArray())

    // Requires sync permission before reading the pending deletions. Each deletion is recorded on
    // its own, so a failure partway leaves the earlier ones recorded and no count is returned.
    suspend fun publishDeletions(): Int {
        trust.requireSync(crypto.deviceId)
        val pending = state.transaction(PendingDeletions)
        pending.forEach { recordDeletion(it) }
        return pending.size
    }

    // Republishes history from this primary device: trusted peer devices, contacts owned by the
    // local user when permitted, and each one-to-one conversation with up to limit of its
    // messages. Only entries that publishHistoryEntry actually records are counted. For example,
    // three eligible devices of which one already has an identical winner add 2.
    suspend fun publishHistory(limit: Int = 100, include: (Message) -> Boolean = { true }): Int {
        trust.requirePrimary(crypto.deviceId)
        val local = trust.requireSync(crypto.deviceId)
        var count = 0
        // Excluding the local device and sorting by id gives a stable order of device operations
        // across calls.
        trust.devices().filter { it.deviceId != local.deviceId && it.status in setOf(DeviceStatus.TRUSTED, DeviceStatus.VERIFIED, DeviceStatus.ACTIVE) }.sortedBy { it.deviceId.value }.forEach {
            if (publishHistoryEntry(DeltaKind.DEVICE, it.deviceId.value, serviceJson.encodeToString(it).encodeToByteArray())) count++
        }
        if (local.permissions.manageContacts) {
            repositories.getAllContacts().getOrThrow().filter { it.ownerUserId == local.userId }.forEach {
                if (publishHistoryEntry(DeltaKind.CONTACT, it.contactId.value, serviceJson.encodeToString(it).encodeToByteArray())) count++
            }
        }
        // Messages are fetched from offset 0, and deleted rows and those rejected by include are
        // skipped. The rest are reversed, so they are recorded in the opposite of the repository's
        // order. plaintextCache is stripped because validate rejects MESSAGE payloads that carry
        // it.
        repositories.getAll().getOrThrow().filter { it.type == ConversationType.ONE_TO_ONE }.forEach { conversation ->
            if (publishHistoryEntry(DeltaKind.CONVERSATION, conversation.conversationId.value, serviceJson.encodeToString(conversation.copy(draft = null)).encodeToByteArray())) count++
            repositories.getByConversation(conversation.conversationId, limit, 0).getOrThrow().filter { it.deletedAt == null && include(it) }.reversed().forEach { message ->
                if (publishHistoryEntry(DeltaKind.MESSAGE, message.messageId.value, serviceJson.encodeToString(message.copy(plaintextCache = null)).encodeToByteArray())) count++
            }
        }
        return count
    }
    suspend fun recordExpiry(id: MessageId, peer: DeviceId, at: Long): DeltaOperation =
        record(DeltaKind.EXPIRY, id.value, serviceJson.encodeToString(ExpiryDelta(peer, at)).encodeToByteArray())

    // Projects every operation the store still reports as pending. The return value is the number
    // attempted, not the number that succeeded, since deferred ones are counted too.
    suspend fun recoverProjections(): Int {
        val pending = state.transaction(DeltaSyncServiceRecoverProjectionsPending)
        pending.forEach { recoverOperation(it) }
        return pending.size
    }

    // Runs project only if the pending check says the operation still needs it. A
    // DeferredProjection skips the closing transaction. Any other exception propagates, so a bad
    // payload aborts the surrounding record, send or receive.
    private suspend fun recoverOperation(op: DeltaOperation) {
        if (state.transaction(DeltaSyncServiceRecoverOperationPending(op))) {
            try {
                project(op)
            } catch (e: DeferredProjection) {
                // stays pending until the missing device record arrives
                return
            }
        }
        state.transaction(DeltaSyncServiceRecoverOperation(op))
    }

    // Returns 0 without sending when the store yields no batch for the peer. Otherwise it sends
    // one frame whose id equals the batch id, which validateFrame on the receiving side requires,
    // and reports the number of operations in it.
    suspend fun send(peer: DeviceId): Result<Int> = result {
        authorize(peer)
        recoverProjections()
        val batch = state.transaction(DeltaSyncServiceSendBatch(peer, this)) ?: return@result 0
        sendFrame(peer, SyncFrame(id = batch.id, sender = crypto.deviceId, recipient = peer, batch = batch))
        batch.operations.size
    }

    // Processes every queued envelope. Sync frames carrying a batch are applied and answered with
    // an acknowledgement, and acknowledgement frames are passed to the store and the trust
    // service. The count covers only operations that replaced the current winner. An exception
    // stops processing and leaves the current and remaining envelopes unacknowledged on the
    // transport.
    suspend fun receive(): Result<Int> = result {
        trust.requireSync(crypto.deviceId)
        recoverProjections()
        var applied = 0
        transport.receive().forEach { wire ->
            val envelope = EncryptedEnvelope.decode(wire)
            // envelopes on other channels are left unacknowledged here
            if (envelope.channel == EnvelopeChannel.SYNC) {
                authorize(envelope.sender)
                // openOnce receives a validator along with the ciphertext. The frame is decoded
                // and fully checked inside it, so an invalid frame is rejected while the envelope
                // is being opened.
                val plaintext = crypto.openOnce(envelope.sender, envelope.id, envelope.ciphertext) { opened ->
                    val candidate = try {
                        serviceJson.decodeFromString<SyncFrame>(opened.decodeToString())
                    } catch (e: Exception) { failValidation() }
                    validateFrame(candidate, envelope)
                }
                // The frame is decoded a second time from the returned plaintext, which is zeroed
                // afterwards whether or not decoding succeeds.
                val frame = try {
                    try {
                        serviceJson.decodeFromString<SyncFrame>(plaintext.decodeToString())
                    } catch (e: Exception) { failValidation() }
                } finally {
                    plaintext.fill(0)
                }
                val batch = frame.batch
                if (batch != null) {
                    // Every operation is applied to the store and projected even when it loses to
                    // the current winner. Only the ReplacesWinner result decides whether it counts
                    // toward applied.
                    batch.operations.forEach { op ->
                        trust.requireSync(op.origin)
                        val apply = state.transaction(ReplacesWinner(op))
                        state.transaction(ApplyOperation(op, apply))
                        recoverOperation(op)
                        if (apply) applied++
                    }
                    // The acknowledgement gets a fresh random id and lists the batch id, the root
                    // and all operation ids. validateFrame bounds these ids to 1 to 100 entries,
                    // like the batch itself.
                    sendFrame(
                        envelope.sender,
                        SyncFrame(
                            id = UUID.randomUUID().toString(),
                            sender = crypto.deviceId,
                            recipient = envelope.sender,
                            acknowledgedBatch = batch.id,
                            acknowledgedRoot = batch.root,
                            operationIds = batch.operations.map { it.id },
                        ),
                    )
                } else {
                    // checkNotNull cannot fail for a frame that reached this point, because
                    // validateFrame required acknowledgedRoot on every frame without a batch.
                    state.transaction(AcknowledgeSync(envelope, frame))
                    val acknowledgedRoot = checkNotNull(frame.acknowledgedRoot)
                    trust.acknowledgeSync(envelope.sender, acknowledgedRoot)
                }
                // The envelope is acknowledged with the transport only after the frame was fully
                // handled.
                transport.acknowledge(envelope.id)
            }
        }
        applied
    }

    // Both ends must be sync-authorized. The peer's public identity from its trust record is
    // pinned before any sealing or opening, and a peer with no trust record fails checkNotNull.
    private fun authorize(peer: DeviceId) {
        trust.requireSync(crypto.deviceId)
        trust.requireSync(peer)
        crypto.pinPeerIdentity(peer, DeviceTrustService.publicIdentity(checkNotNull(trust.device(peer))))
    }

    // The serialized frame may be at most 60000 bytes, and the frame id serves both for sealing
    // and as the envelope id. The plaintext body is zeroed in the finally block, including when
    // the size check or sealing throws.
    private suspend fun sendFrame(peer: DeviceId, frame: SyncFrame) {
        val body = serviceJson.encodeToString(frame).encodeToByteArray()
        try {
            require(body.size <= 60000)
            val ciphertext = crypto.sealOnce(peer, frame.id, body)
            transport.submit(EncryptedEnvelope(frame.id, crypto.deviceId, peer, ciphertext, EnvelopeChannel.SYNC).encode())
        } finally {
            body.fill(0)
        }
    }

    // Rejects a decrypted frame unless its purpose string, id and sender match the envelope and it
    // is addressed to this device. A batch frame needs 1 to 100 operations with distinct ids and
    // one proof per operation.
    internal fun validateFrame(frame: SyncFrame, e: EncryptedEnvelope) {
        require(frame.purpose == "saatva-sync-v1" && frame.id == e.id && frame.sender == e.sender && frame.recipient == crypto.deviceId)
        val batch = frame.batch
        if (batch != null) {
            require(batch.id == frame.id && batch.operations.size in 1..100 && batch.proofs.size == batch.operations.size && batch.operations.map { it.id }.distinct().size == batch.operations.size)
            batch.operations.forEachIndexed { index, op ->
                require(op.id.length == 36 && op.clock in 0..Math.addExact(now(), 300000L) && op.payload.size <= 24000)
                val origin = trust.requireSync(op.origin)
                check(op.kind !in setOf(DeltaKind.CONTACT, DeltaKind.BLOCK_USER) || origin.permissions.manageContacts)
                // The signature covers every operation field except the signature itself,
                // serialized with serviceJson, and is verified with the origin device's public
                // identity key. The Merkle proof at the same index must then tie the operation to
                // the batch root.
                val statement = DeltaStatement(
                    id = op.id,
                    origin = op.origin,
                    clock = op.clock,
                    kind = op.kind,
                    entityId = op.entityId,
                    payload = op.payload,
                )
                check(
                    IdentityKey(DeviceTrustService.publicIdentity(origin)).publicKey.verifySignature(
                        serviceJson.encodeToString(statement).encodeToByteArray(),
                        op.signature,
                    ),
                )
                require(SyncMerkle.verify(op, batch.proofs[index], batch.root))
                // Once authenticity is established, the payload gets the same per-kind checks that
                // record applies to local changes.
                validate(op.kind, op.payload)
                if (op.kind == DeltaKind.BLOCK_USER) {
                    val block = try {
                        serviceJson.decodeFromString<BlockUserDelta>(op.payload.decodeToString())
                    } catch (e: Exception) { failValidation() }
                    require(block.target.value == op.entityId)
                }
                if (op.kind == DeltaKind.SELF_MESSAGE) {
                    validateSelf(op.payload, op.entityId, op.origin)
                }
                if (op.kind == DeltaKind.DELETION_STATE) {
                    val deletion = try {
                        serviceJson.decodeFromString<MessageDeletion>(op.payload.decodeToString())
                    } catch (e: Exception) { failValidation() }
                    require(deletionEntity(deletion) == op.entityId)
                }
            }
        } else {
            require(frame.acknowledgedBatch != null && frame.acknowledgedRoot != null)
            require(frame.operationIds.size in 1..100)
        }
    }

    // Decodes the payload as the type its kind names and enforces that type's field rules;
    // decoding errors become failValidation. Account and owner checks compare against the user of
    // the local device's trust record, not the sender's.
    private fun validate(kind: DeltaKind, payload: ByteArray) {
        when (kind) {
            DeltaKind.MESSAGE -> {
                val m = try { serviceJson.decodeFromString<Message>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(m.plaintextCache == null)
                EncryptedEnvelope.decode(m.envelope)
            }
            DeltaKind.CONVERSATION -> try { serviceJson.decodeFromString<Conversation>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
            // The id must round-trip through UUID.fromString unchanged, which admits only the
            // lowercase canonical form. An uppercase id parses but prints back in lowercase, so it
            // is rejected.
            DeltaKind.SELF_MESSAGE -> {
                val value = try { serviceJson.decodeFromString<SelfMessage>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
                val device = trust.device(crypto.deviceId)
                require(value.account == device?.userId &&
                    value.text.isNotBlank() &&
                    value.text.length <= 4000 &&
                    value.createdAt >= 0 &&
                    runCatching { UUID.fromString(value.id).toString() == value.id }.getOrDefault(false))
            }
            // A deletion must hide the message for the account, for everyone, or both. It must
            // carry a 32-byte bindingHash and name a message id of 36 lowercase hex digits or
            // hyphens and a conversation id of 1 to 80 characters.
            DeltaKind.DELETION_STATE -> {
                val value = try { serviceJson.decodeFromString<MessageDeletion>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
                val device = trust.device(crypto.deviceId)
                require(
                    value.account == device?.userId &&
                        value.bindingHash.size == 32 &&
                        (value.hiddenForAccount || value.forEveryone) &&
                        value.message.value.matches(Regex("[a-f0-9-]{36}")) &&
                        value.conversation.value.length in 1..80 &&
                        value.appliedAt >= 0,
                )
            }
            DeltaKind.CONTACT -> {
                val contact = try { serviceJson.decodeFromString<Contact>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
                val device = trust.device(crypto.deviceId)
                require(contact.ownerUserId == device?.userId)
            }
            DeltaKind.BLOCK_USER -> {
                val block = try { serviceJson.decodeFromString<BlockUserDelta>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(block.target.value.length in 1..128 && block.target != trust.device(crypto.deviceId)?.userId)
            }
            // A READ status is refused with IllegalStateException while this device's read
            // receipts are off.
            DeltaKind.DELIVERY -> {
                val delta = try { serviceJson.decodeFromString<DeliveryDelta>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
                check(delta.status != MessageStatus.READ || privacy.preferences().readReceipts)
            }
            DeltaKind.EXPIRY -> {
                val delta = try { serviceJson.decodeFromString<ExpiryDelta>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(delta.expiresAt >= 0)
            }
            DeltaKind.DEVICE -> try { serviceJson.decodeFromString<Device>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
            DeltaKind.DELETE_MESSAGE -> try { serviceJson.decodeFromString<MessageId>(payload.decodeToString()) } catch (e: Exception) { failValidation() }
        }
    }

    // Writes a validated operation into the repositories, trust or privacy state. Each branch
    // re-checks that the payload's own id matches entityId. A branch that needs a record not yet
    // present throws DeferredProjection, so the operation can be retried later.
    private suspend fun project(op: DeltaOperation) {
        when (op.kind) {
            DeltaKind.MESSAGE -> {
                val value = try { serviceJson.decodeFromString<Message>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(value.messageId.value == op.entityId)
                ensureVouched(value.senderDeviceId, null)
                projectMessage(value)
            }
            DeltaKind.CONVERSATION -> {
                val value = try { serviceJson.decodeFromString<Conversation>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(value.conversationId.value == op.entityId)
                // Every participant device must be vouched for under that participant's user, and
                // the creator device too, before the conversation is inserted or updated.
                value.participants.forEach { participant -> participant.deviceIds.forEach { device -> ensureVouched(device, participant.userId) } }
                ensureVouched(value.createdBy, null)
                if (repositories.getById(value.conversationId).getOrThrow() != null) {
                    repositories.update(value.copy(draft = null)).getOrThrow()
                } else {
                    repositories.insert(value.copy(draft = null)).getOrThrow()
                }
            }
            DeltaKind.SELF_MESSAGE -> {
                validateSelf(op.payload, op.entityId, op.origin)
                val value = try {
                    serviceJson.decodeFromString<SelfMessage>(op.payload.decodeToString())
                } catch (e: Exception) { failValidation() }
                state.transaction(PutSelfMessage(value))
            }
            DeltaKind.DELETION_STATE -> {
                val value = try { serviceJson.decodeFromString<MessageDeletion>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(deletionEntity(value) == op.entityId)
                state.transaction { mergeDeletion(it, value) }
                applyDeletion(value)
            }
            // The peer for the expiry is the other side of the stored envelope: the recipient if
            // this device sent it, otherwise the sender. With no stored row it falls back to the
            // operation's origin. The message is scheduled at the current time and cleanup runs
            // right away.
            DeltaKind.DELETE_MESSAGE -> run {
                val id = try { serviceJson.decodeFromString<MessageId>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(id.value == op.entityId)
                val row = repositories.getById(id).getOrThrow()
                val peer = row?.let {
                    val e = EncryptedEnvelope.decode(it.envelope)
                    if (e.sender == crypto.deviceId) e.recipient else e.sender
                } ?: op.origin
                expiry.schedule(id, peer, now())
                expiry.cleanup()
            }
            DeltaKind.EXPIRY -> {
                val delta = try { serviceJson.decodeFromString<ExpiryDelta>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }
                expiry.schedule(MessageId(op.entityId), delta.peer, delta.expiresAt)
                expiry.cleanup()
            }
            // After the trust service applies the delta, the device is vouched for only if the
            // trust record now carries the same identity key as the delta.
            DeltaKind.DEVICE -> {
                val value = try { serviceJson.decodeFromString<Device>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(value.deviceId.value == op.entityId)
                trust.applyDeviceDelta(op.origin, value)
                trust.device(value.deviceId)?.takeIf { it.identityKeyPublic == value.identityKeyPublic }?.let {
                    ensureVouched(it.deviceId, it.userId)
                }
            }
            // preserveBlock reads the block state before the contact row is written. Afterwards, a
            // stored canonical BLOCK_USER operation for the peer decides the block either way.
            // Without one, this branch only ever blocks the peer, when the contact is flagged or
            // was already blocked, and never unblocks.
            DeltaKind.CONTACT -> {
                val value = try { serviceJson.decodeFromString<Contact>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(value.contactId.value == op.entityId)
                value.contactUserId?.takeIf { it != value.ownerUserId }?.let { ensureVouchedUser(it) }
                val preserveBlock = value.contactUserId?.let { privacy.isBlocked(it) } ?: false
                if (repositories.getById(value.contactId).getOrThrow() != null) {
                    repositories.update(value).getOrThrow()
                } else {
                    repositories.insert(value).getOrThrow()
                }
                value.contactUserId?.takeIf { it != value.ownerUserId }?.let { peer ->
                    val canonical = state.transaction(CanonicalBlockOp(peer))
                    if (canonical != null) {
                        val block = try {
                            serviceJson.decodeFromString<BlockUserDelta>(canonical.payload.decodeToString())
                        } catch (e: Exception) { failValidation() }
                        privacy.projectSynchronizedBlock(peer, block.blocked)
                    } else if (value.blocked || preserveBlock) {
                        privacy.projectSynchronizedBlock(peer, true)
                    }
                }
            }
            DeltaKind.BLOCK_USER -> {
                val value = try { serviceJson.decodeFromString<BlockUserDelta>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }
                require(value.target.value == op.entityId)
                privacy.projectSynchronizedBlock(value.target, value.blocked)
            }
            // Defers until the message exists. FAILED is never applied. Any other status replaces
            // the stored one only if it comes later in MessageStatus order or the stored one is
            // FAILED, so a delta with the same status as stored is ignored.
            DeltaKind.DELIVERY -> {
                val id = MessageId(op.entityId)
                val existing = repositories.getById(id).getOrThrow() ?: throw DeferredProjection()
                val next = try { serviceJson.decodeFromString<DeliveryDelta>(op.payload.decodeToString()) } catch (e: Exception) { failValidation() }.status
                if (next != MessageStatus.FAILED && (existing.status == MessageStatus.FAILED || next.ordinal > existing.status.ordinal)) repositories.updateStatus(id, next).getOrThrow()
            }
        }
    }

    // Defers until the conversation exists and skips messages already expired. An existing row
    // must keep its sender device and conversation, and is replaced only by a strictly higher
    // editRevision, so replaying the same operation changes nothing.
    private suspend fun projectMessage(value: Message) {
        repositories.getById(value.conversationId).getOrThrow()
            ?: throw DeferredProjection()
        val old = repositories.getById(value.messageId).getOrThrow()
        if (expiry.expired(value.messageId)) return
        if (old != null) {
            require(old.senderDeviceId == value.senderDeviceId && old.conversationId == value.conversationId)
            if (value.editRevision > old.editRevision) repositories.update(value).getOrThrow()
        } else {
            repositories.insert(value).getOrThrow()
        }
        // a deletion that arrived before the message is applied now
        state.transaction(FindDeletionFor(value))?.let { applyDeletion(it) }
    }

    // A device already in the repository only has to belong to the expected user. Otherwise it is
    // copied from the trust record, provisioning its user first if needed. A missing record, a
    // user mismatch or a REVOKED status defers; the condition groups as mismatch or revoked, since
    // && binds tighter than ||.
    private suspend fun ensureVouched(device: DeviceId, user: UserId?) {
        repositories.getById(device).getOrThrow()?.let {
            if (user != null && it.userId != user) throw DeferredProjection()
            return
        }
        val known = trust.device(device)
            ?: throw DeferredProjection()
        if (user != null && known.userId != user || known.status == DeviceStatus.REVOKED) throw DeferredProjection()
        if (!userExists(known.userId)) provisionPeer(known.userId)
        repositories.insert(known).getOrThrow()
    }
    // Provisions a user who does not exist yet only when at least one non-revoked trusted device
    // belongs to them; otherwise it defers.
    private fun ensureVouchedUser(user: UserId) {
        if (userExists(user)) return
        if (trust.devices().none { it.userId == user && it.status != DeviceStatus.REVOKED }) throw DeferredProjection()
        provisionPeer(user)
    }
    // Binds a self message to its operation: its id must equal the entity, its author the origin
    // device, and its account the author's user. The author also needs the sendMessages
    // permission, and only then does the DeltaSyncServiceValidateSelf store check run.
    private fun validateSelf(payload: ByteArray, entity: String, origin: DeviceId) {
        val value = try {
            serviceJson.decodeFromString<SelfMessage>(payload.decodeToString())
        } catch (e: Exception) { failValidation() }
        require(value.id == entity && value.author == origin)
        val author = trust.requireSync(origin)
        require(value.account == author.userId && author.permissions.sendMessages)
        state.transaction(DeltaSyncServiceValidateSelf(value))
    }

    private suspend fun publishHistoryEntry(kind: DeltaKind, entity: String, payload: ByteArray): Boolean {
        // skip entries whose current winner already carries the same payload
        if (payload.size > 24000 || state.transaction { s -> s.winners["$kind:$entity"]?.payload?.contentEquals(payload) ?: false }) return false
        record(kind, entity, payload)
        return true
    }

    // Thrown only during projection when a prerequisite record is missing, and caught only in
    // recoverOperation.
    private class DeferredProjection : Exception("Projection waits for an authenticated device record")
}

/**
 * Turns any decoding failure into IllegalArgumentException, the same type require throws, so
 * callers see one failure type for malformed payloads.
 */
private inline fun failValidation(): Nothing = throw IllegalArgumentException("Invalid service payload")
