/*
 * Implements the private-group client on top of a group messaging service, device trust, local
 * repositories and a transactional local store. Every public operation runs on the IO dispatcher
 * inside runCatching, so errors come back as a failed Result instead of being thrown. Membership,
 * rename, leave, photo and attachment writes are serialized by one mutex, and a successful write
 * calls the changed callback. Attachments are prepared, uploaded and sent as a prefixed JSON
 * reference, then bound to the sent message, and their key bytes are zeroed afterwards.
 * synchronize reconciles the remote group list with groups known locally.
 */
package com.daldato.shared.services

import com.daldato.shared.data.RepositoriesImpl
import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.GovernedModelBackend
import com.daldato.shared.domain.ModelAnswer
import com.daldato.shared.domain.ModelFeature
import com.daldato.shared.domain.ModelInvocation
import com.daldato.shared.domain.ModelSelection
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupMember
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** Service-backed private-group workflows. */
class PrivateGroupApplicationService(
    private val groups: GroupMessagingService, internal val backend: PrivateGroupBackend,
    internal val trust: DeviceTrustService, private val repositories: RepositoriesImpl,
    private val state: LocalServiceStore, private val spool: TransactionalSecureStorage, override val changes: Flow<Long>,
    private val changed: () -> Unit,
) : PrivateGroupClient {
    /**
     * kotlinx Mutex is not reentrant, so create calls setPhoto directly rather than photo, which
     * would try to take this lock a second time.
     */
    private val mutation = Mutex()

    /**
     * Evaluated on every access, so any use of local throws (and fails the enclosing operation)
     * once the local device is no longer active.
     */
    private val local: Device get() = trust.requireActive(trust.localDevice)
    private suspend fun <T> operation(block: suspend () -> T): Result<T> =
        withContext(Dispatchers.IO) { runCatching { block() } }

    /**
     * Only contacts owned by the local user that carry a contact user id are kept; if two contacts
     * share a user id, toMap keeps the later name.
     */
    private suspend fun names(): Map<UserId, String> =
        repositories.getAllContacts().getOrThrow().filter { it.ownerUserId == local.userId }
            .mapNotNull { contact -> contact.contactUserId?.let { it to contact.displayName } }.toMap()

    /**
     * A person counts as reachable when at least one trusted device of that user can receive; the
     * local user is excluded and the list is sorted by display name.
     */
    override suspend fun people(): Result<List<GroupPerson>> = operation {
        names().filterKeys { it != local.userId }.map { (user, display) ->
            GroupPerson(user, display, trust.devices().any { it.userId == user && trust.canReceive(it.deviceId) })
        }.sortedBy { it.name }
    }

    override suspend fun create(name: String, members: Set<UserId>, photo: GroupPickedFile?): Result<GroupCreationOutcome> = operation {
        mutation.withLock {
            val normalized = name.trim()
            // The trimmed name must be 1 to 120 characters, the raw name must have no control
            // characters, and there must be at least one member other than the creator; a failed
            // require becomes a failed Result.
            require(normalized.isNotEmpty() && normalized.length <= 120 && name.none(Char::isISOControl) && members.isNotEmpty() && !members.contains(local.userId))
            val selected = members + local.userId
            // Each selected user, the creator included, needs at least one receiving device,
            // otherwise creation fails before anything is sent.
            val devices = selected.flatMap { user -> trust.devices().filter { it.userId == user && trust.canReceive(it.deviceId) }.also { require(it.isNotEmpty()) } }
            // Example: the creator has two devices and one invitee has one, so two devices get
            // ADMIN and one gets MEMBER.
            val roles = devices.associate { it.deviceId to if (it.userId == local.userId) ParticipantRole.ADMIN else ParticipantRole.MEMBER }
            val identifier = groups.create(normalized, roles).getOrThrow()
            val group = ConversationId(identifier)
            // The group already exists at this point, so a photo failure does not fail creation;
            // photoFailed is true only when a photo was given and its Result failed.
            changed(); val photoFailed = photo?.let { setPhoto(group, it) }?.isFailure == true
            GroupCreationOutcome(group, photoFailed)
        }
    }

    override suspend fun profile(id: ConversationId): Result<PrivateGroupProfile> = operation {
        val cached = groups.cached(id.value)
        val lost = state.transaction(lostOf(id))
        val snapshot = when {
            // A cached snapshot is used when the group is marked lost or no longer lists this
            // device; otherwise, or when nothing is cached, the group is refreshed.
            cached != null && (lost || !cached.members.containsKey(local.deviceId)) -> cached
            else -> groups.refresh(id.value).getOrThrow()
        }
        val display = names()
        // Devices are grouped by account: a user is admin if any of their devices is ADMIN, and
        // owner if the owner device maps to them; the local flags are false while the group is
        // lost.
        PrivateGroupProfile(id, snapshot.title, snapshot.accounts.entries.groupBy { it.value }.map { (user, devices) ->
            PrivateGroupMember(user, if (user == local.userId) "You" else display[user] ?: "Group member", devices.any { snapshot.members[it.key] == ParticipantRole.ADMIN }, snapshot.accounts[snapshot.owner] == user)
        }, local.userId, !lost && snapshot.members[local.deviceId] == ParticipantRole.ADMIN, !lost && snapshot.members.containsKey(local.deviceId), snapshot.events, snapshot.avatarMessage)
    }

    /**
     * Refreshes under the mutex so update sees the latest membership; the map it returns is sent
     * to changeMembers as the new membership.
     */
    private suspend fun change(id: ConversationId, update: (GroupSnapshot) -> Map<DeviceId, ParticipantRole>): Result<Unit> = operation {
        mutation.withLock {
            val current = groups.refresh(id.value).getOrThrow()
            groups.changeMembers(id.value, update(current)).getOrThrow(); changed()
        }
    }

    override suspend fun add(id: ConversationId, members: Set<UserId>): Result<Unit> = operation {
        // The new devices join the existing membership, which changeMembers replaces as a whole.
        change(id, AddMembersFunction(members, this)).getOrThrow()
        // This re-share runs after the lock is released; if the photo message cannot be read,
        // getOrNull skips the re-share without failing add.
        val current = groups.membership(id.value).getOrThrow(); val identifier = current.avatarMessage
        // Re-share the current group photo so newly added members receive it.
        if (identifier != null) groups.read(identifier).getOrNull()?.let { groups.send(id.value, it.text, kind = GroupContentKind.AVATAR) }
    }

    override suspend fun remove(id: ConversationId, user: UserId) = change(id) { snapshot ->
        val target = snapshot.members.keys.filter { snapshot.accounts[it] == user }
        // The returned map replaces the whole membership. All of the target's devices in the
        // group are dropped, and the owner's account can never be removed.
        require(target.isNotEmpty() && snapshot.accounts[snapshot.owner] != user); snapshot.members - target.toSet()
    }

    override suspend fun admin(id: ConversationId, user: UserId, enabled: Boolean) = change(id) { snapshot ->
        require(snapshot.accounts[snapshot.owner] != user) { "Owner cannot be removed from administration." }
        // Every device of the user gets the new role; if the user has no devices in the group, the
        // membership map is sent back unchanged.
        snapshot.members + snapshot.members.keys.filter { snapshot.accounts[it] == user }.associateWith { if (enabled) ParticipantRole.ADMIN else ParticipantRole.MEMBER }
    }

    /**
     * Both hold the mutex so they cannot interleave with membership or photo changes.
     */
    override suspend fun rename(id: ConversationId, name: String): Result<Unit> = operation { mutation.withLock { groups.edit(id.value, name).getOrThrow(); changed() } }
    override suspend fun leave(id: ConversationId): Result<Unit> = operation { mutation.withLock { groups.leave(id.value).getOrThrow(); changed() } }

    /**
     * A new attachment service is built per call, scoped to one group through a store that refers
     * back to this service.
     */
    private fun attachments(group: String) = AttachmentService(GroupAttachmentStore(this, group), spool, state)
    private suspend fun sendFile(id: ConversationId, file: GroupPickedFile, avatar: Boolean): String {
        // A failed refresh aborts before any attachment is prepared.
        groups.refresh(id.value).getOrThrow()
        // Kind comes from the MIME prefix: image/png gives IMAGE, application/pdf gives DOCUMENT.
        val type = when {
            file.mime.startsWith("image/") -> AttachmentKind.IMAGE
            file.mime.startsWith("video/") -> AttachmentKind.VIDEO
            file.mime.startsWith("audio/") -> AttachmentKind.AUDIO
            else -> AttachmentKind.DOCUMENT
        }
        // A group photo must be an image.
        require(!avatar || type == AttachmentKind.IMAGE)
        val service = attachments(id.value); val reference = service.prepare(type, file.mime, file.bytes, file.name).getOrThrow()
        // The finally zeroes the reference key on every exit, including upload or send failure.
        try {
            // Upload happens before the message goes out, so the sent reference points at stored
            // content.
            service.upload(reference.id).getOrThrow(); val payload = serviceJson.encodeToString(AttachmentReference.serializer(), reference).encodeToByteArray()
            // The message text is the prefix followed by the JSON reference; the payload bytes are
            // zeroed whether or not the send succeeds.
            val message = try { groups.send(id.value, "saatva-attachment-v1:${payload.decodeToString()}", kind = if (avatar) GroupContentKind.AVATAR else GroupContentKind.ATTACHMENT).getOrThrow() } finally { payload.fill(0) }
            // Binding links the sent message to the stored attachment; the message id is returned
            // so setPhoto can record it as the avatar.
            service.bind(MessageId(message), reference.id); changed(); return message
        } finally { reference.key.fill(0) }
    }

    private suspend fun setPhoto(id: ConversationId, file: GroupPickedFile): Result<Unit> = result {
        // Only a caller whose profile allows management may set the photo; it has no lock of its
        // own, because both callers already hold the mutex.
        require(profile(id).getOrThrow().canManage); val message = sendFile(id, file, avatar = true); groups.edit(id.value, avatarMessage = message).getOrThrow(); changed()
    }
    override suspend fun photo(id: ConversationId, file: GroupPickedFile): Result<Unit> =
        operation { mutation.withLock { setPhoto(id, file).getOrThrow() } }

    override suspend fun attach(id: ConversationId, file: GroupPickedFile): Result<Unit> =
        operation { mutation.withLock { sendFile(id, file, avatar = false) } }

    override suspend fun attachment(message: MessageId): Result<GroupPickedFile?> = operation {
        val snapshot = groups.read(message.value).getOrThrow()
        // Only attachment and avatar messages carry a reference payload.
        require(snapshot.kind in setOf(GroupContentKind.ATTACHMENT, GroupContentKind.AVATAR))
        val reference = try {
            // Any parse error becomes IllegalArgumentException, so a malformed payload fails this
            // call.
            serviceJson.decodeFromString(AttachmentReference.serializer(), snapshot.text.removePrefix("saatva-attachment-v1:").encodeToByteArray().decodeToString())
        } catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }
        try { GroupPickedFile(attachments(snapshot.group).download(reference).getOrThrow(), reference.mime, reference.displayName ?: "Attachment") }
        finally { reference.key.fill(0) }
    }

    override suspend fun files(id: ConversationId): Result<Map<MessageId, String>> = operation {
        // Only the 50 messages at offset 0 are scanned; unreadable messages are skipped, avatars
        // are left out, and a malformed attachment payload fails the whole listing.
        repositories.getByConversation(id, limit = 50, offset = 0).getOrThrow().filter { it.deletedAt == null }.mapNotNull { message ->
            val snapshot = groups.read(message.messageId.value).getOrNull(); if (snapshot?.kind != GroupContentKind.ATTACHMENT) null else {
                val reference = try {
                    serviceJson.decodeFromString(AttachmentReference.serializer(), snapshot.text.removePrefix("saatva-attachment-v1:").encodeToByteArray().decodeToString())
                } catch (e: Exception) { throw IllegalArgumentException("Invalid service payload") }
                try { message.messageId to (reference.displayName ?: "Attachment") } finally { reference.key.fill(0) }
            }
        }.toMap()
    }

    override suspend fun markRead(id: ConversationId): Result<Unit> = operation {
        // The membership call checks access before any local change, and the conversation must
        // exist locally.
        groups.membership(id.value).getOrThrow(); val conversation = checkNotNull(repositories.getById(id).getOrThrow())
        // Up to 1,000 messages not sent by local-user devices are marked READ, including those
        // whose sender device is unknown, because null never equals local.userId.
        repositories.getByConversation(id, limit = 1_000, offset = 0).getOrThrow().filter { it.deletedAt == null && trust.device(it.senderDeviceId)?.userId != local.userId }
            .forEach { repositories.updateStatus(it.messageId, MessageStatus.READ).getOrThrow() }
        repositories.update(conversation.copy(unreadCount = 0)).getOrThrow(); changed()
    }

    /**
     * The newest readable text messages of the group go to the governed model as cited selections;
     * the backend that serves the group also serves the model.
     */
    override suspend fun catchUp(id: ConversationId): Result<ModelAnswer> = operation {
        // Fails with this message when the backend cannot serve the model.
        val models = checkNotNull(backend as? GovernedModelBackend) { "Model service unavailable" }
        groups.membership(id.value).getOrThrow()
        // Only readable TEXT messages among the 50 scanned are selected.
        val selections = repositories.getByConversation(id, limit = 50, offset = 0).getOrThrow().filter { it.deletedAt == null }.mapNotNull { message ->
            groups.read(message.messageId.value).getOrNull()?.takeIf { it.kind == GroupContentKind.TEXT }?.let { ModelSelection(message.messageId, it.text) }
        }
        // With no text to summarize the call fails instead of invoking the model.
        require(selections.isNotEmpty())
        // Each invocation gets a fresh random id.
        models.invokeModel(ModelInvocation(UUID.randomUUID().toString(), ModelFeature.CATCH_ME_UP, true, selections)).getOrThrow().answer
    }

    override suspend fun photoBytes(id: ConversationId): Result<ByteArray?> = operation {
        val group = groups.membership(id.value).getOrThrow()
        // No avatar gives a successful null instead of a failure.
        val original = group.avatarMessage ?: return@operation null
        // If the recorded avatar message cannot be read, the local store supplies another
        // identifier; a null there fails the call.
        val identifier = if (groups.read(original).isSuccess) original else state.transaction(availableAvatar(id, original))
        checkNotNull(identifier); checkNotNull(attachment(MessageId(identifier)).getOrThrow()).bytes
    }

    override suspend fun react(id: ConversationId, message: MessageId, emoji: String): Result<Unit> = operation {
        // Rejects reacting to a message that belongs to another group.
        val snapshot = groups.read(message.value).getOrThrow(); require(snapshot.group == id.value)
        groups.react(message.value, emoji).getOrThrow(); changed()
    }

    suspend fun synchronize(): Result<Int> = operation {
        var updated = 0
        // Only groups that list this device as a member count as visible.
        val remote = backend.listGroups().getOrThrow(); val visible = remote.filter { it.members.containsKey(local.deviceId) }
        val known = state.transaction(knownGroupIds())
        // Groups known locally but no longer visible to this device are reset to zero unread
        // and marked lost; only newly lost ones add to the count.
        known.filter { identifier -> visible.none { it.id == identifier } }.forEach { identifier ->
            val newly = state.transaction(newlyOf(identifier)); repositories.getById(ConversationId(identifier)).getOrThrow()?.let { repositories.update(it.copy(unreadCount = 0)).getOrThrow() }
            if (newly) updated++
        }
        visible.forEach { group ->
            val pending = state.transaction(restoredOf(group))
            // Refreshes when a restore is pending, the group is not cached, or the revisions
            // differ: cached 4 against remote 5 refreshes and adds one.
            if (pending || groups.cached(group.id)?.revision != group.revision) { groups.refresh(group.id).getOrThrow(); updated++ }
        }
        // Listeners are notified only when something changed; the count is the Result value.
        if (updated > 0) changed(); updated
    }
}
