/*
 * Sends, receives, retries and stores end-to-end encrypted group messages, checking each one
 * against a signed group membership snapshot. Each operation first calls current, which verifies
 * the snapshot's signature, owner and local membership, then caches it only if it is a valid
 * successor of the stored one. Outgoing text is encrypted once with a sender key bound to the
 * group revision, then sealed once for each peer device, and those wires are stored before retry
 * submits them. Incoming packets are checked against both the latest snapshot and the one at the
 * packet's revision before they are decrypted. Decrypted messages are projected into the
 * conversation and message repositories, and reactions are merged into their target messages.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.messaging.EncryptedEnvelope
import com.daldato.shared.messaging.EncryptedTransport
import com.daldato.shared.messaging.EnvelopeChannel
import com.daldato.shared.messaging.RelayStatus

import java.security.MessageDigest
import java.util.UUID

import kotlinx.datetime.Instant

import org.signal.libsignal.protocol.IdentityKey
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage

/**
 * privacy is used only to build the channel, and now must return epoch milliseconds because
 * project and persist turn it into an Instant.
 */
class GroupMessagingService(
    internal val crypto: LibSignalMessagingProvider,
    private val transport: EncryptedTransport,
    internal val trust: DeviceTrustService,
    privacy: PrivacyService,
    internal val state: LocalServiceStore,
    internal val directory: GroupDirectory,
    private val repositories: RepositoriesImpl,
    internal val now: () -> Long,
    private val expiry: MessageExpiryService
) {
    /**
     * One service channel is shared by all peers, so each peer is authorized on it before sealing
     * or resubmitting, and incoming wires are opened through it.
     */
    internal val channel = ServiceChannel(crypto, transport, trust, privacy, EnvelopeChannel.GROUP, false)

    // Sender-key distribution id, fixed per group, epoch and sending device.
    internal fun distribution(g: GroupSnapshot, sender: DeviceId) =
        UUID.nameUUIDFromBytes("${g.id}:${g.epoch}:${sender.value}".encodeToByteArray())

    /**
     * The checks run before the transaction, so a snapshot that fails any of them is never written
     * by putGroup.
     */
    internal fun current(id: String): GroupSnapshot {
        trust.requireActive(crypto.deviceId)
        require(state.transaction { it.hasGroup(id) }) { "Group membership unavailable" }
        val g = checkNotNull(directory.get(id)) { "Group unavailable" }
        // The snapshot must be at revision 1 or later, have 1 to 64 members, and list an identity
        // key for exactly the member devices.
        require(g.id == id && g.revision >= 1 && g.members.size in 1..64 && g.identities.keys == g.members.keys)
        require(g.members[g.owner] == ParticipantRole.ADMIN)
        val signer = checkNotNull(trust.device(g.signer))
        val signerIdentity = DeviceTrustService.publicIdentity(signer)
        // The signature covers the snapshot with an empty signature field.
        require(g.signature.size <= 128 && IdentityKey(signerIdentity).publicKey.verifySignature(serviceJson.encodeToString(
            GroupSnapshot.serializer(), g.copy(signature = byteArrayOf())).encodeToByteArray(), g.signature))
        // A signer with no entry in identities passes this check, while a listed signer must match
        // its trusted identity.
        require(g.identities[g.signer]?.contentEquals(signerIdentity) != false)
        val ownerIdentity = g.identities[g.owner]
        require(ownerIdentity?.contentEquals(DeviceTrustService.publicIdentity(checkNotNull(trust.device(g.owner)))) == true)
        require(g.members.containsKey(crypto.deviceId)) { "Not a group member" }
        // The local identity key must match the one listed for this device, not just the device
        // id.
        require(g.identities[crypto.deviceId]?.contentEquals(crypto.identityPublicKey()) == true)
        // Comparing against the cached snapshot in the same transaction that replaces it means
        // every accepted snapshot is checked as a successor of the last accepted one.
        state.transaction {
            it.getGroup(id)?.let { requireEvolution(it, g) }
            it.putGroup(id, g)
        }
        return g
    }
    /**
     * Throws unless g may replace previous: an unchanged revision, or exactly the next revision
     * with a new epoch.
     */
    internal fun requireEvolution(previous: GroupSnapshot, g: GroupSnapshot) {
        if (g.owner != previous.owner) {
            // The owner may change only at the next revision, and the new snapshot must be signed
            // by the previous owner or by another device of the previous owner's account.
            val delegated = g.revision == previous.revision + 1 && (g.signer == previous.owner
                || previous.accounts[previous.owner] != null && previous.accounts[g.signer] == previous.accounts[previous.owner])
            require(delegated) { "Group owner changed" }
        }
        if (g.revision == previous.revision) {
            // Two snapshots at the same revision must serialize to identical bytes, so two
            // different memberships cannot both claim one revision.
            require(MessageDigest.isEqual(serviceJson.encodeToString(GroupSnapshot.serializer(), g).encodeToByteArray(), serviceJson.encodeToString(GroupSnapshot.serializer(), previous).encodeToByteArray())) { "Membership equivocation" }
            return
        }
        require(g.revision == previous.revision + 1 && g.epoch != previous.epoch) { "Membership epoch not rotated" }
        val signerAccount = previous.accounts[g.signer]
        // If the signer has no account, only its own device is removed; otherwise all devices of
        // its account are removed. For example, with members A1, A2 and B1 and signer A1 of
        // account A, the result is just B1.
        val remainingWithoutSelfLeave = previous.members.filterKeys { if (signerAccount == null) it != g.signer else previous.accounts[it] != signerAccount }
        val selfLeave = g.members == remainingWithoutSelfLeave
        // A non-admin signer may publish only its own departure, meaning the new members exactly
        // equal that filtered set.
        require(previous.members[g.signer] == ParticipantRole.ADMIN || selfLeave) { "Unproven membership transition" }
    }
    suspend fun create(title: String, members: Map<DeviceId, ParticipantRole>, announcementOnly: Boolean = false): Result<String> =
        result { GroupCreateBlock(this, members, title, announcementOnly)() }

    suspend fun changeMembers(id: String, members: Map<DeviceId, ParticipantRole>): Result<Unit> = result {
        commitMembers(id, members)
    }

    suspend fun leave(id: String): Result<Unit> = result {
        directory.refresh(id)
        val membership = current(id)
        val actorAccount = checkNotNull(trust.device(crypto.deviceId)).userId
        // Removes every device of the caller's account, not only this device, so the new snapshot
        // matches the self-leave shape requireEvolution accepts from a non-admin.
        changeMembers(id, membership.members.filterKeys { trust.device(it)?.userId != actorAccount }).getOrThrow()
    }

    suspend fun edit(id: String, title: String? = null, avatarMessage: String? = null): Result<Unit> = result {
        GroupEditBlock(this, id, title, avatarMessage)()
    }
    /**
     * Fetches the directory's snapshot, validates and caches it, then updates the stored
     * conversation.
     */
    suspend fun refresh(id: String): Result<GroupSnapshot> = result {
        directory.refresh(id)
        current(id).also { project(it) }
    }
    internal fun cached(id: String): GroupSnapshot? = state.transaction { it.getGroup(id) }
    suspend fun membership(id: String): Result<GroupSnapshot> = result { current(id) }
    internal fun readMembershipLocally(id: String) = runCatching { current(id) }.isSuccess
    /**
     * Any failed check or exception yields false. Otherwise the actor's listed identity must match
     * its trusted one, and it must be a member who is either an admin or on the same account as
     * the original sender.
     */
    internal fun mayDelete(group: ConversationId, actor: DeviceId, original: DeviceId): Boolean = runCatching {
        val g = current(group.value)
        val actorDevice = checkNotNull(trust.device(actor))
        require(g.identities[actor]?.contentEquals(DeviceTrustService.publicIdentity(actorDevice)) == true)
        g.members.containsKey(actor) && (g.members[actor] == ParticipantRole.ADMIN ||
            actorDevice.userId == trust.device(original)?.userId)
    }.getOrDefault(false)
    /**
     * After authorization, the conversation is re-projected from the validated snapshot.
     */
    internal suspend fun ensureDeletionContext(id: ConversationId, actor: DeviceId, original: DeviceId) {
        if (!mayDelete(id, actor, original)) throw SecurityException("Group deletion not authorized")
        current(id.value).also { project(it) }
    }
    internal fun deletionRecipients(id: ConversationId): List<DeviceId> = current(id.value).members.keys.toList()

    /**
     * Each account becomes one participant holding all its member devices, and it is ADMIN if any
     * of those devices is an admin.
     */
    internal suspend fun project(g: GroupSnapshot) {
        val instant = Instant.fromEpochMilliseconds(now())
        val participants = g.members.keys.groupBy { checkNotNull(trust.device(it)).userId }
            .map { (account, devices) -> Participant(account, devices, if (devices.any { g.members[it] == ParticipantRole.ADMIN }) ParticipantRole.ADMIN else ParticipantRole.MEMBER, instant, null) }
        val id = ConversationId(g.id)
        val old = repositories.getById(id).getOrThrow()
        // Fields owned locally, such as settings, unread count, pin, draft and creation time, are
        // kept from the stored conversation. The conversation is archived once this device is no
        // longer a member.
        val value = Conversation(id, ConversationType.GROUP, g.title, null, old?.createdAt ?: instant, instant,
            g.owner, participants, old?.settings ?: ConversationSettings(),
            old?.lastMessageId, old?.unreadCount ?: 0, old?.pinned ?: false,
            !g.members.containsKey(crypto.deviceId) || old?.archived == true, old?.draft)
        // Inserts the conversation on first projection and replaces it afterwards.
        if (old == null) repositories.insert(value).getOrThrow() else repositories.update(value).getOrThrow()
    }

    suspend fun send(
        group: String,
        text: String,
        id: String = UUID.randomUUID().toString(),
        replyTo: String? = null,
        mentions: Set<DeviceId> = emptySet(),
        kind: GroupContentKind = GroupContentKind.TEXT
    ): Result<String> = result {
        directory.refresh(group)
        val g = current(group)
        // The text must be 1 to 16000 bytes as UTF-8, and every mention must be a current member
        // device.
        require(text.encodeToByteArray().size in 1..16000 && mentions.all { g.members.containsKey(it) })
        require(kind != GroupContentKind.AVATAR || g.members[crypto.deviceId] == ParticipantRole.ADMIN)
        require(!g.announcementOnly || g.members[crypto.deviceId] == ParticipantRole.ADMIN)
        // Reusing a message id makes send idempotent, because a stored message with that id is
        // only resubmitted.
        val previous = state.transaction { it.getGroupMessage(id) }
        if (previous != null) {
            // Resending an existing id is only allowed for the identical message.
            require(previous.sender == crypto.deviceId && previous.group == group && previous.text == text &&
                previous.replyTo == replyTo && previous.kind == kind && previous.mentions == mentions)
            retry(id).getOrThrow()
            return@result id
        }
        // The send timestamp comes from GroupClockStamp run inside a store transaction.
        val stamp = state.transaction(GroupClockStamp(this))
        val message = GroupMessage(id, group, g.epoch, crypto.deviceId, text, replyTo, mentions, kind = kind, sentAt = stamp)
        // A reply, and therefore a reaction, may only point to a stored message of the same group.
        require(replyTo == null || state.transaction { it.getGroupMessage(replyTo)?.group == group })
        // The sender is excluded, so a group whose only member is this device cannot send.
        val peers = g.members.keys.filter { it != crypto.deviceId }
        require(peers.isNotEmpty())
        peers.forEach { channel.authorize(it) }
        val body = serviceJson.encodeToString(GroupMessage.serializer(), message).encodeToByteArray()
        // The plaintext is encrypted once under the snapshot's revision, and the serialized body
        // is zeroed even if sealing throws.
        val (dist, cipher) = try {
            directory.withRevision(g.id, g.revision, GroupSealOnce(this, g, id, body))
        } finally {
            body.fill(0)
        }
        val packet = serviceJson.encodeToString(GroupPacket.serializer(), GroupPacket(id = id, group = group,
            revision = g.revision, epoch = g.epoch, distribution = dist, ciphertext = cipher)).encodeToByteArray()
        // Each peer's envelope id is a name-based UUID of the message id and peer, so resealing
        // the same message for the same peer reproduces the same id.
        val wires = try {
            peers.map { peer ->
                channel.seal(peer, UUID.nameUUIDFromBytes("group:$id:${peer.value}".encodeToByteArray()).toString(), packet)
            }
        } finally {
            // The packet and the distribution bytes are zeroed even if sealing fails for some
            // peer.
            packet.fill(0)
            dist.fill(0)
        }
        // The message and its wires are stored before any submission, so retry can resend them
        // after a failure.
        state.transaction { it.putGroupMessage(id, message, wires) }
        project(g)
        // The stored Message keeps the first peer's wire as its payload.
        persist(message, wires.first(), MessageStatus.SENDING)
        applyContent(message)
        // Submission happens in retry, which also marks the message SENT.
        retry(id).getOrThrow()
        id
    }

    suspend fun retry(id: String): Result<Unit> = result {
        val message = checkNotNull(state.transaction { it.getGroupMessage(id) })
        val g = current(message.group)
        // A message sealed under an older epoch is never resubmitted after membership rotates.
        require(g.epoch == message.epoch) { "Membership changed; old message retry denied" }
        val wires = state.transaction { it.getGroupWires(id) }
        for (wire in wires) {
            val e = EncryptedEnvelope.decode(wire)
            // Every stored recipient must still be a member, so one removed recipient aborts the
            // whole retry.
            require(g.members.containsKey(e.recipient))
            channel.authorize(e.recipient)
            directory.submit(g.id, g.revision, wire, transport)
        }
        // With no stored wires the status is left unchanged.
        if (wires.isEmpty()) return@result
        repositories.updateStatus(MessageId(id), MessageStatus.SENT).getOrThrow()
    }

    /**
     * Only the sender's own messages are checked, and the result is DELIVERED only when the relay
     * reports every peer's envelope as delivered; otherwise it is SENT.
     */
    suspend fun refreshDelivery(id: String): Result<MessageStatus> = result {
        val message = checkNotNull(state.transaction { it.getGroupMessage(id) })
        current(message.group)
        require(message.sender == crypto.deviceId)
        val wires = state.transaction { it.getGroupWires(id) }
        require(wires.isNotEmpty())
        val delivered = wires.all { transport.status(EncryptedEnvelope.decode(it).id) == RelayStatus.DELIVERED }
        val status = if (delivered) MessageStatus.DELIVERED else MessageStatus.SENT
        repositories.updateStatus(MessageId(id), status).getOrThrow()
        status
    }

    suspend fun receive(): Result<Int> = result {
        var count = 0
        for (wire in transport.receive()) {
            val header = EncryptedEnvelope.decode(wire)
            // Envelopes from other channels are skipped without acknowledgement.
            if (header.channel != EnvelopeChannel.GROUP) continue
            // Envelopes already processed are acknowledged again and skipped.
            if (state.transaction { it.isProcessed(header.id) }) {
                transport.acknowledge(header.id)
                continue
            }
            // The predicate accepts any sender here, because membership is checked below against
            // the group snapshots.
            val (e, bytes) = channel.open(wire) { _, _ -> true }
            val p = try {
                try {
                    serviceJson.decodeFromString(GroupPacket.serializer(), bytes.decodeToString())
                } catch (cause: Exception) {
                    throw IllegalArgumentException("Invalid service payload")
                }
            } finally {
                bytes.fill(0)
            }
            // A stale packet is dropped for good: peer state is forgotten, the envelope is marked
            // processed, and it is acknowledged.
            if (state.transaction { it.isStalePacket(p.id, e.sender) }) {
                crypto.forgetPeerMessage(e.sender, e.id)
                state.transaction { it.markProcessed(e.id) }
                p.distribution.fill(0)
                transport.acknowledge(e.id)
                continue
            }
            directory.refresh(p.group)
            val latest = current(p.group)
            // The packet may not claim a revision newer than the latest snapshot, and its sender
            // must still be a member.
            require(p.revision <= latest.revision && latest.members.containsKey(e.sender))
            require(!latest.announcementOnly || latest.members[e.sender] == ParticipantRole.ADMIN)
            // The packet is checked against the membership it was sent under.
            val g = checkNotNull(directory.atRevision(p.group, p.revision))
            // The snapshot at the packet's revision must carry the same epoch and include both the
            // sender and this device.
            require(g.epoch == p.epoch && g.members.containsKey(e.sender) && g.members.containsKey(crypto.deviceId))
            require(MessageDigest.isEqual(g.identities.getValue(e.sender),
                DeviceTrustService.publicIdentity(checkNotNull(trust.device(e.sender)))))
            val old = state.transaction { it.getGroupMessage(p.id) }
            if (old == null) {
                // The sender-key distribution id must equal the one derived from this group, epoch
                // and sender, so a key from another group or epoch is rejected.
                require(SenderKeyDistributionMessage(p.distribution).distributionId == distribution(g, e.sender))
                // The callback records the packet inside a store transaction as part of the single
                // decryption.
                val plain = crypto.openGroupOnce(e.sender, p.id, p.distribution, p.ciphertext) {
                    state.transaction { it.recordGroupPacket(p, e, g.epoch, latest.revision) }
                }
                val message = try {
                    try {
                        serviceJson.decodeFromString(GroupMessage.serializer(), plain.decodeToString())
                    } catch (cause: Exception) {
                        throw IllegalArgumentException("Invalid service payload")
                    }
                } finally {
                    plain.fill(0)
                }
                // The decrypted message must agree with its envelope and packet on id, sender,
                // group and epoch, and it may mention only members.
                require(message.id == p.id && message.sender == e.sender && message.group == g.id &&
                    message.epoch == g.epoch && message.mentions.all { g.members.containsKey(it) })
                state.transaction { it.saveIncoming(p.id, message) }
                project(latest)
                persist(message, wire, MessageStatus.DELIVERED)
                applyContent(message)
                count++
            } else {
                // A repeated packet must match the stored message; it is re-persisted only,
                // without being counted or applied again.
                require(old.sender == e.sender && old.group == p.group && old.epoch == p.epoch)
                project(latest)
                persist(old, wire, MessageStatus.DELIVERED)
            }
            // Acknowledgement comes only after processing, so any failed check leaves the envelope
            // unacknowledged and ends the loop with a failure.
            transport.acknowledge(e.id)
        }
        count
    }

    private suspend fun persist(m: GroupMessage, wire: ByteArray, status: MessageStatus) {
        // Reactions and avatar updates change existing state and are not stored as messages.
        if (m.kind == GroupContentKind.REACTION || m.kind == GroupContentKind.AVATAR) return
        // A non-positive sentAt falls back to the current clock.
        val instant = Instant.fromEpochMilliseconds(if (m.sentAt > 0) m.sentAt else now())
        val id = MessageId(m.id)
        // A message id that already exists is skipped, so unread counts are not raised twice.
        if (repositories.getById(id).getOrThrow() != null) return
        val conversation = checkNotNull(repositories.getById(ConversationId(m.group)).getOrThrow())
        repositories.insert(Message(id, ConversationId(m.group), m.sender, instant, instant,
            wire, null, MessageType.TEXT, status, m.replyTo?.let(::MessageId), 0, null, null, null, false,
            emptyMap(), MessageMetadata(emptyList(), emptyList(), emptyList(), emptyList()))).getOrThrow()
        // Only messages from another account count as unread, including those from this user's
        // other devices.
        val incoming = trust.device(m.sender)?.userId != trust.device(crypto.deviceId)?.userId
        val last = conversation.lastMessageId?.let { repositories.getById(it).getOrThrow() }
        // The last message changes only if the stored last message is not newer. For example, a
        // stored last message at 2000 and an arriving one at 1500 keeps the old id.
        repositories.update(conversation.copy(updatedAt = maxOf(conversation.updatedAt, instant),
            lastMessageId = if (last != null && last.sentAt > instant) conversation.lastMessageId else id,
            unreadCount = conversation.unreadCount + if (incoming) 1 else 0)).getOrThrow()
    }

    fun read(id: String): Result<GroupMessage> = runCatching {
        // Expiry is checked before membership and read permission.
        require(!expiry.expired(MessageId(id))) { "Message expired" }
        val message = checkNotNull(state.transaction { it.getGroupMessage(id) })
        current(message.group)
        require(state.transaction { it.canRead(id, message) })
        message
    }
    private suspend fun applyContent(m: GroupMessage) {
        if (m.kind != GroupContentKind.REACTION) {
            // For any kind other than a reaction, each message returned by contentTargets for m is
            // passed back through applyContent.
            state.transaction { it.contentTargets(m) }.forEach { applyContent(it) }
            return
        }
        // A reaction's text must be 1 to 16 UTF-16 characters.
        require(m.text.length in 1..16)
        // If reactionTarget returns no target, the reaction is not applied.
        val target = state.transaction { it.reactionTarget(m) } ?: return
        require(target.group == m.group && target.kind != GroupContentKind.REACTION)
        // Last-writer-wins per sender, ordered by zero-padded timestamp then message id.
        val sequence = "${m.sentAt.toString().padStart(20, '0')}:${m.id}"
        // Padding keeps string order equal to time order. For example, 999 and 1000 become
        // "00000000000000000999" and "00000000000000001000", whereas unpadded "999" sorts after
        // "1000". An older or equal sequence from the same sender is ignored.
        if ((target.reactionOrder[m.sender] ?: "") >= sequence) return
        val updated = target.copy(
            reactions = target.reactions + (m.sender to m.text),
            reactionOrder = target.reactionOrder + (m.sender to sequence)
        )
        state.transaction { it.reactionCommit(target, updated) }
        // The repository receives the reactions regrouped as each reaction text mapped to the
        // senders who chose it.
        repositories.updateReactions(MessageId(target.id), updated.reactions.entries.groupBy({ it.value }, { it.key })).getOrThrow()
    }

    /**
     * A reaction is sent as a REACTION reply to the target, so it needs the target stored locally
     * and goes through the same checks as any send.
     */
    suspend fun react(id: String, reaction: String): Result<Unit> = result {
        val target = checkNotNull(state.transaction { it.getGroupMessage(id) })
        send(target.group, reaction, replyTo = id, kind = GroupContentKind.REACTION).getOrThrow()
        Unit
    }

    /**
     * Reads the pending message ids from the local store in a single transaction.
     */
    fun pendingIds(): List<String> = state.transaction { it.pendingIdsLookup() }
}
