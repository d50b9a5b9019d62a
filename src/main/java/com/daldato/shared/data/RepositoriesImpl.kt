/*
 * Persists conversations, messages, contacts, devices, calls, media, sync state, an outbound
 * queue, consents and backup metadata in one SQL database, and passes key storage to two helper
 * objects. Each operation runs its queries inside a database transaction and wraps the outcome in
 * Result. Most operations return Result.success and let exceptions from require, check or the
 * queries escape to the caller. The backup operations use runCatching instead, so their errors
 * come back as Result.failure. Call references and backup payloads live in external stores, and
 * the rows hold only their keys. Single-item lookups hand a holder object and this repository to a
 * named transaction body, then read the holder once the transaction returns.
 */
package com.daldato.shared.data

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.crypto.SenderKey
import com.daldato.shared.crypto.Session
import com.daldato.shared.data.db.Calls
import com.daldato.shared.data.db.Conversation_participants
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.BackupId
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.ConsentRecord
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.GroupId
import com.daldato.shared.domain.IceServer
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.MediaId
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.OutboundQueueItem
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.SyncOperation
import com.daldato.shared.domain.SyncState
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.CoroutineScope
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import java.util.UUID
import kotlin.jvm.internal.Ref

/** Database-backed repository facade with explicit fail-closed persistence semantics. */
class RepositoriesImpl(
    private val database: SaatvaDatabase,
    @Suppress("UNUSED_PARAMETER") private val scope: CoroutineScope,
    internal val backupBlobs: EncryptedBackupBlobStore? = null,
    internal val referenceStorage: SecureStorage? = null,
    private val keyStorage: SecureStorage? = null,
) : ConversationRepository, MessageRepository, ContactRepository, DeviceRepository, CallRepository,
    MediaRepository, SyncRepository, OutboundQueueRepository, KeyRepository, ConsentRepository,
    BackupRepository {

    /**
     * The generated query object that every method uses. It is internal, so other code in the
     * module that is given this instance can run queries through it.
     */
    internal val queries = database.saatvaDatabaseQueries
    /**
     * Decoding is strict: stored JSON with a field the serializer does not know fails instead of
     * being dropped. encodeDefaults writes fields that still hold their default values, so the
     * stored text always lists every field.
     */
    private val json = Json { ignoreUnknownKeys = false; encodeDefaults = true }
    /**
     * Session and sender-key operations go through this helper, which is built on the same
     * database and keyStorage as the identity helper below.
     */
    private val secureKeys = SecureKeyPersistence(database, keyStorage)
    private val secureIdentities = SecureIdentityPersistence(database, keyStorage)

    /**
     * Runs secureLegacyDeletion and clears all conversation drafts in one transaction on every
     * construction. runCatching discards any failure, so a problem here never stops the repository
     * from being created; the cleanup is simply skipped.
     */
    init {
        runCatching { database.transaction { queries.secureLegacyDeletion(); queries.clearConversationDrafts() } }
    }

    /**
     * Rebuilds one participant with its device ids. This costs one device query per participant
     * row, so loading a conversation of N members issues N + 1 queries.
     */
    private fun Conversation_participants.toMember(): Participant = toDomain(
        queries.selectConversationParticipantDevices(conversation_id, user_id)
            .executeAsList().map { DeviceId(it.device_id) },
    )

    /**
     * Builds the full Conversation from its row plus the participant and device queries. Callers
     * run it inside a transaction so that all of these reads see the same database state.
     */
    internal fun Conversations.toAggregate(): Conversation =
        toDomain(queries.selectConversationParticipants(conversation_id).executeAsList().map { it.toMember() })

    /**
     * Replaces the whole participant set of a conversation: it validates every member, deletes the
     * existing device and participant rows, then inserts the new ones. The caller must already be
     * inside a transaction, so that a failure part-way rolls back the deletes as well.
     */
    private fun writeConversationParticipants(conversation: Conversation) {
        // Rejects a repeated user id. For example, participants [A, B, A] give 2 distinct ids
        // against a size of 3, so require throws IllegalArgumentException before anything is
        // deleted.
        require(conversation.participants.map { it.userId }.distinct().size == conversation.participants.size)
        // Every member is checked before any row is removed, so an unknown user or a foreign
        // device fails while the old rows are still in place.
        conversation.participants.forEach { validateMember(it.userId, it.deviceIds) }
        // Device rows are deleted before participant rows, so no device row is left behind for a
        // participant that was removed.
        queries.deleteConversationParticipantDevices(conversation.conversationId.value)
        queries.deleteConversationParticipants(conversation.conversationId.value)
        // The member's index in the list is stored as its position, and role is stored as its enum
        // ordinal. Reordering the role enum constants would therefore change the meaning of rows
        // that already exist.
        conversation.participants.forEachIndexed { position, member ->
            require(member.deviceIds.distinct().size == member.deviceIds.size)
            queries.insertConversationParticipant(
                conversation.conversationId.value, member.userId.value, member.role.ordinal.toLong(),
                member.joinedAt.toEpochMilliseconds(), member.invitedBy?.value, position.toLong(),
            )
            // Each device gets its own index within the member's list, starting again at 0 for
            // every member.
            member.deviceIds.forEachIndexed { devicePosition, deviceId ->
                queries.insertConversationParticipantDevice(
                    conversation.conversationId.value, member.userId.value, deviceId.value, devicePosition.toLong(),
                )
            }
        }
    }

    /**
     * The user must exist as a participant user, and each device must exist and belong to that
     * user. A device id with no row yields null, which never equals the user id, so a missing
     * device fails with the same ownership error as a device owned by someone else.
     */
    internal fun validateMember(userId: UserId, deviceIds: List<DeviceId>) {
        requireNotNull(queries.selectParticipantUser(userId.value).executeAsOneOrNull()) { "Unknown participant user" }
        deviceIds.forEach { deviceId ->
            if (queries.selectDeviceById(deviceId.value).executeAsOneOrNull()?.user_id != userId.value) {
                throw IllegalArgumentException("Participant device ownership mismatch")
            }
        }
    }

    /**
     * Loads a call's recording, transcript and summary references from protected storage. The row
     * stores only the storage key, and the JSON decoded from that key must agree with the
     * reference ids held in the row.
     */
    internal fun readCall(call: Calls): Call {
        val key = queries.selectCallReferenceStorage(call.call_id).executeAsOneOrNull()
        // A key that is present requires referenceStorage to be configured and the entry to exist;
        // otherwise IllegalStateException is thrown, which aborts the surrounding read.
        val refs = if (key != null) {
            val storage = referenceStorage ?: throw IllegalStateException("Protected reference storage not configured")
            val encoded = storage.get(key) ?: throw IllegalStateException("Protected call references unavailable")
            try {
                json.decodeFromString(StoredCallReferences.serializer(), encoded.decodeToString())
            } finally {
                // The raw bytes are overwritten with zeros in finally, so the buffer is cleared
                // even when decoding throws.
                encoded.fill(0)
            }
        } else {
            // A row without a storage key may not carry any reference id of its own. Such rows are
            // refused rather than read, as the message says.
            check(call.recording_ref_id == null && call.transcript_ref_id == null && call.summary_ref_id == null) {
                "Legacy call references require protected migration"
            }
            StoredCallReferences(null, null, null)
        }
        // Cross-checks the stored references against the row. For example, a row with
        // recording_ref_id "r1" whose stored recording is null compares null with "r1" and throws
        // "Call reference mismatch".
        check(
            refs.recording?.recordingId == call.recording_ref_id &&
                refs.transcript?.transcriptId == call.transcript_ref_id &&
                refs.summary?.summaryId == call.summary_ref_id
        ) { "Call reference mismatch" }
        return call.toDomain(
            queries.selectCallParticipants(call.call_id).executeAsList().map { it.toDomain() },
            refs.recording, refs.transcript, refs.summary,
        )
    }

    /**
     * Writes a call together with its protected references. A fresh key is written to
     * referenceStorage before the transaction; the row write runs through the transaction body;
     * the previous key is deleted only after commit. If the transaction throws, the fresh key is
     * deleted instead and the original error is rethrown.
     */
    private fun persistCall(call: Call, write: () -> Unit) {
        val participants = call.participants.map { it.userId to it.deviceId }
        // Each user and device pair may appear once. Two entries for the same user on different
        // devices are allowed, but an exact repeat throws.
        require(participants.distinct().size == participants.size)
        // A recording reference has to point back to this same call id; transcript and summary are
        // not checked here.
        require(call.recordingRef == null || call.recordingRef.callId == call.callId)
        val refs = StoredCallReferences(call.recordingRef, call.transcriptRef, call.summaryRef)
        // A key is created only when at least one reference exists, so a call without references
        // never needs referenceStorage to be configured.
        val newKey = if (call.recordingRef == null && call.transcriptRef == null && call.summaryRef == null) null else {
            val storage = referenceStorage ?: throw IllegalStateException("Protected reference storage not configured")
            "call-reference-${UUID.randomUUID()}".also { key ->
                val encoded = json.encodeToString(StoredCallReferences.serializer(), refs).encodeToByteArray()
                // Whether put succeeds or throws, the encoded JSON buffer is zeroed afterwards.
                try { storage.put(key, encoded) } finally { encoded.fill(0) }
            }
        }
        // The transaction hands back the key the row held before this write. That key can only be
        // released after commit.
        val oldKey = Ref.ObjectRef<String?>()
        try {
            database.transaction(body = PersistCallTransaction(oldKey, this, call, write, newKey))
        } catch (error: Exception) {
            // Removes the freshly stored references that no row will point to. A failure during
            // this cleanup is attached to the original error as suppressed, so the original error
            // is still the one thrown.
            newKey?.let {
                try { requireNotNull(referenceStorage).delete(it) } catch (cleanup: Exception) { error.addSuppressed(cleanup) }
            }
            throw error
        }
        // This runs only after a successful commit. If deleting the old entry throws, the
        // exception leaves insert or update even though the new row is already committed.
        oldKey.element?.let { requireNotNull(referenceStorage).delete(it) }
    }

    /**
     * Every conversation, with its participants and devices, is read in one transaction so the
     * list is consistent.
     */
    override suspend fun getAll(): Result<List<Conversation>> = Result.success(
        database.transactionWithResult {
            queries.selectAllConversations().executeAsList().map { it.toAggregate() }
        }
    )
    /**
     * The transaction body receives the holder, this repository and the id. The method returns the
     * holder's element afterwards, which starts as null.
     */
    override suspend fun getById(id: ConversationId): Result<Conversation?> = Result.success(
        Ref.ObjectRef<Conversation?>().also { database.transaction(body = GetConversationTransaction(it, this, id)) }.element
    )
    /**
     * The conversation row and its participants are written in one transaction, so an invalid
     * member rolls back the inserted row too. Type is stored as an ordinal and the flags as 1 or
     * 0. Errors escape as exceptions rather than Result.failure.
     */
    override suspend fun insert(conversation: Conversation): Result<Conversation> {
        database.transaction {
            queries.insertConversation(
                conversation.conversationId.value, conversation.type.ordinal.toLong(), conversation.title,
                conversation.avatarUri, conversation.createdAt.toEpochMilliseconds(),
                conversation.updatedAt.toEpochMilliseconds(), conversation.createdBy.value,
                conversation.lastMessageId?.value, conversation.unreadCount.toLong(), if (conversation.pinned) 1L else 0L,
                if (conversation.archived) 1L else 0L, null, conversation.settings.disappearingTimerSeconds?.toLong(),
                conversation.settings.muteUntil?.toEpochMilliseconds(),
                if (conversation.settings.notificationsEnabled) 1L else 0L,
                if (conversation.settings.saveMediaToGallery) 1L else 0L,
            )
            writeConversationParticipants(conversation)
        }
        return Result.success(conversation)
    }
    override suspend fun update(conversation: Conversation): Result<Conversation> {
        // requireNotNull makes an unknown id throw IllegalArgumentException before anything is
        // written; the row update and the full participant replacement then share the transaction.
        database.transaction {
            requireNotNull(queries.selectConversationById(conversation.conversationId.value).executeAsOneOrNull()) { "Unknown conversation" }
            queries.updateConversation(
                conversation.type.ordinal.toLong(), conversation.title, conversation.avatarUri,
                conversation.createdAt.toEpochMilliseconds(), conversation.updatedAt.toEpochMilliseconds(),
                conversation.createdBy.value, conversation.lastMessageId?.value, conversation.unreadCount.toLong(),
                if (conversation.pinned) 1L else 0L, if (conversation.archived) 1L else 0L, null,
                conversation.settings.disappearingTimerSeconds?.toLong(), conversation.settings.muteUntil?.toEpochMilliseconds(),
                if (conversation.settings.notificationsEnabled) 1L else 0L,
                if (conversation.settings.saveMediaToGallery) 1L else 0L, conversation.conversationId.value,
            )
            writeConversationParticipants(conversation)
        }
        return Result.success(conversation)
    }
    override suspend fun delete(id: ConversationId): Result<Unit> = Result.success(
        database.transaction {
            queries.deleteConversationParticipantDevices(id.value)
            queries.deleteConversationParticipants(id.value)
            queries.deleteConversation(id.value)
        }
    )
    /**
     * Same aggregate loading as getAll, limited to the rows the pinned query returns.
     */
    override suspend fun getPinned(): Result<List<Conversation>> = Result.success(
        database.transactionWithResult {
            queries.selectPinnedConversations().executeAsList().map { it.toAggregate() }
        }
    )
    override suspend fun getArchived(): Result<List<Conversation>> = Result.success(
        database.transactionWithResult {
            queries.selectArchivedConversations().executeAsList().map { it.toAggregate() }
        }
    )
    /**
     * The count is written exactly as given; this method does no range check.
     */
    override suspend fun updateUnreadCount(id: ConversationId, count: Int): Result<Unit> = Result.success(
        database.transaction { queries.updateConversationUnreadCount(count.toLong(), id.value) }
    )
    /**
     * Only clearing a draft is supported. A non-null draft returns Result.failure without touching
     * the database; null runs the legacy deletion and stores null for this conversation's draft.
     */
    override suspend fun updateDraft(id: ConversationId, draft: String?): Result<Unit> {
        if (draft != null) {
            return Result.failure(UnsupportedOperationException("Draft persistence is disabled"))
        }
        database.transaction {
            queries.secureLegacyDeletion()
            queries.updateConversationDraft(null, id.value)
        }
        return Result.success(Unit)
    }

    /**
     * Pages over the messages that are not deleted FOR_ME. Every message of the conversation is
     * loaded and filtered in memory before offset and limit apply, so both count visible messages
     * only. Example: 10 rows with 3 deleted FOR_ME, offset 5 and limit 5 leave 7 visible, skip 5
     * and return 2.
     */
    suspend fun getVisibleByConversation(
        conversationId: ConversationId,
        limit: Int,
        offset: Int,
    ): Result<List<Message>> {
        // A limit of 0 returns an empty list, while a negative limit or offset throws
        // IllegalArgumentException instead of returning a failure.
        require(limit >= 0 && offset >= 0)
        return Result.success(
            database.transactionWithResult {
                queries.selectMessagesByConversation(conversationId.value).executeAsList()
                    .map { it.toDomain() }
                    .filter { it.deletedScope != DeleteScope.FOR_ME }
                    .drop(offset)
                    .take(limit)
            }
        )
    }

    /**
     * Unlike getVisibleByConversation, this pages over every row, including ones deleted FOR_ME,
     * and maps only the rows that survive the paging.
     */
    override suspend fun getByConversation(
        conversationId: ConversationId,
        limit: Int,
        offset: Int,
    ): Result<List<Message>> {
        require(limit >= 0 && offset >= 0)
        return Result.success(
            database.transactionWithResult {
                queries.selectMessagesByConversation(conversationId.value).executeAsList()
                    .drop(offset)
                    .take(limit)
                    .map { it.toDomain() }
            }
        )
    }
    override suspend fun getById(id: MessageId): Result<Message?> = Result.success(
        Ref.ObjectRef<Message?>().also { database.transaction(body = GetMessageTransaction(it, this, id)) }.element
    )
    /**
     * Enums are stored as ordinals, and the list and map fields as JSON text through the strict
     * Json instance. A null plaintextCache leaves its content, media and encryptedWith columns
     * null.
     */
    override suspend fun insert(message: Message): Result<Message> {
        database.transaction {
            queries.insertMessage(
                message.messageId.value, message.conversationId.value, message.senderDeviceId.value,
                message.sentAt.toEpochMilliseconds(), message.receivedAt.toEpochMilliseconds(),
                message.envelope,
                message.plaintextCache?.content,
                message.plaintextCache?.mediaReferences?.let { json.encodeToString(ListSerializer(MediaRef.serializer()), it) },
                message.plaintextCache?.encryptedWith,
                message.type.ordinal.toLong(),
                message.status.ordinal.toLong(), message.replyTo?.value, message.editRevision.toLong(),
                message.disappearingTimerSeconds?.toLong(), message.deletedAt?.toEpochMilliseconds(),
                message.deletedScope?.ordinal?.toLong(), if (message.synced) 1L else 0L,
                json.encodeToString(MapSerializer(String.serializer(), ListSerializer(DeviceId.serializer())), message.reactions),
                json.encodeToString(ListSerializer(UserId.serializer()), message.metadata.mentions),
                json.encodeToString(ListSerializer(String.serializer()), message.metadata.links),
                json.encodeToString(ListSerializer(String.serializer()), message.metadata.hashtags),
                json.encodeToString(ListSerializer(LanguageCode.serializer()), message.metadata.languageHints),
            )
        }
        return Result.success(message)
    }
    override suspend fun update(message: Message): Result<Message> {
        database.transaction {
            // The row is rewritten with the same column encoding as insert, with the message id
            // supplied first.
            queries.updateMessage(
                message.messageId.value, message.conversationId.value, message.senderDeviceId.value,
                message.sentAt.toEpochMilliseconds(), message.receivedAt.toEpochMilliseconds(),
                message.envelope,
                message.plaintextCache?.content,
                message.plaintextCache?.mediaReferences?.let { json.encodeToString(ListSerializer(MediaRef.serializer()), it) },
                message.plaintextCache?.encryptedWith,
                message.type.ordinal.toLong(),
                message.status.ordinal.toLong(), message.replyTo?.value, message.editRevision.toLong(),
                message.disappearingTimerSeconds?.toLong(), message.deletedAt?.toEpochMilliseconds(),
                message.deletedScope?.ordinal?.toLong(), if (message.synced) 1L else 0L,
                json.encodeToString(MapSerializer(String.serializer(), ListSerializer(DeviceId.serializer())), message.reactions),
                json.encodeToString(ListSerializer(UserId.serializer()), message.metadata.mentions),
                json.encodeToString(ListSerializer(String.serializer()), message.metadata.links),
                json.encodeToString(ListSerializer(String.serializer()), message.metadata.hashtags),
                json.encodeToString(ListSerializer(LanguageCode.serializer()), message.metadata.languageHints),
            )
        }
        return Result.success(message)
    }
    /**
     * A deleted message stays as a row whose timestamp and scope are recorded.
     */
    override suspend fun delete(id: MessageId, scope: DeleteScope): Result<Unit> = Result.success(
        database.transaction(body = DeleteMessageTransaction(scope, this, id))
    )
    /**
     * Status is stored as its ordinal, so the order of MessageStatus constants must stay fixed for
     * existing rows to read back correctly.
     */
    override suspend fun updateStatus(id: MessageId, status: MessageStatus): Result<Unit> = Result.success(
        database.transaction { queries.updateMessageStatus(status.ordinal.toLong(), id.value) }
    )
    /**
     * Replaces the whole reaction map with the JSON of the new one; entries left out of the
     * argument are lost rather than merged.
     */
    override suspend fun updateReactions(id: MessageId, reactions: Map<String, List<DeviceId>>): Result<Unit> = Result.success(
        database.transaction {
            queries.updateMessageReactions(
                json.encodeToString(MapSerializer(String.serializer(), ListSerializer(DeviceId.serializer())), reactions), id.value,
            )
        }
    )
    /**
     * The search text is passed to the query unchanged; how it matches is decided by
     * searchMessages.
     */
    override suspend fun search(conversationId: ConversationId, query: String): Result<List<Message>> = Result.success(
        database.transactionWithResult {
            queries.searchMessages(conversationId.value, query).executeAsList().map { it.toDomain() }
        }
    )
    override suspend fun getUnsynced(): Result<List<Message>> = Result.success(
        database.transactionWithResult { queries.selectUnsyncedMessages().executeAsList().map { it.toDomain() } }
    )
    /**
     * All given ids are handled inside one transaction by the transaction body.
     */
    override suspend fun markSynced(ids: List<MessageId>): Result<Unit> = Result.success(
        database.transaction(body = MarkSyncedTransaction(ids, this))
    )

    override suspend fun getAllContacts(): Result<List<Contact>> = Result.success(
        database.transactionWithResult { queries.selectAllContacts().executeAsList().map { it.toDomain() } }
    )
    override suspend fun getById(id: ContactId): Result<Contact?> = Result.success(
        Ref.ObjectRef<Contact?>().also { database.transaction(body = GetContactTransaction(it, this, id)) }.element
    )
    /**
     * Source is stored as its ordinal and blocked and favorite as 1 or 0. A missing contactUserId
     * is stored as null.
     */
    override suspend fun insert(contact: Contact): Result<Contact> {
        database.transaction {
            queries.insertContact(
                contact.contactId.value, contact.ownerUserId.value,
                contact.contactUserId?.value,
                contact.phoneHash, contact.displayName, contact.avatarUri, contact.addedAt.toEpochMilliseconds(),
                contact.source.ordinal.toLong(), if (contact.blocked) 1L else 0L, if (contact.favorite) 1L else 0L,
            )
        }
        return Result.success(contact)
    }
    /**
     * The row is rewritten from every field of the contact, with the same encoding as insert.
     */
    override suspend fun update(contact: Contact): Result<Contact> {
        database.transaction {
            queries.updateContact(
                contact.contactId.value, contact.ownerUserId.value,
                contact.contactUserId?.value,
                contact.phoneHash, contact.displayName, contact.avatarUri, contact.addedAt.toEpochMilliseconds(),
                contact.source.ordinal.toLong(), if (contact.blocked) 1L else 0L, if (contact.favorite) 1L else 0L,
            )
        }
        return Result.success(contact)
    }
    override suspend fun delete(id: ContactId): Result<Unit> = Result.success(database.transaction { queries.deleteContact(id.value) })
    /**
     * The query text goes to searchContacts unchanged.
     */
    override suspend fun search(query: String): Result<List<Contact>> = Result.success(
        database.transactionWithResult { queries.searchContacts(query).executeAsList().map { it.toDomain() } }
    )
    override suspend fun getBlocked(): Result<List<Contact>> = Result.success(
        database.transactionWithResult { queries.selectBlockedContacts().executeAsList().map { it.toDomain() } }
    )

    override suspend fun getAllDevices(): Result<List<Device>> = Result.success(
        database.transactionWithResult { queries.selectAllDevices().executeAsList().map { it.toDomain() } }
    )
    override suspend fun getById(id: DeviceId): Result<Device?> = Result.success(
        Ref.ObjectRef<Device?>().also { database.transaction(body = GetDeviceTransaction(it, this, id)) }.element
    )
    /**
     * The seven permission flags each become their own 0 or 1 column, and platform and status are
     * stored as ordinals.
     */
    override suspend fun insert(device: Device): Result<Device> {
        database.transaction {
            queries.insertDevice(
                device.deviceId.value, device.userId.value,
                device.platform.ordinal.toLong(), device.deviceName, device.identityKeyPublic, device.signedPreKeyPublic,
                device.preKeyBundle, device.linkedAt.toEpochMilliseconds(), device.lastActiveAt.toEpochMilliseconds(),
                device.status.ordinal.toLong(), if (device.permissions.sendMessages) 1L else 0L,
                if (device.permissions.receiveCalls) 1L else 0L, if (device.permissions.syncHistory) 1L else 0L,
                if (device.permissions.manageContacts) 1L else 0L, if (device.permissions.manageDevices) 1L else 0L,
                if (device.permissions.changeRecovery) 1L else 0L, if (device.permissions.viewAudit) 1L else 0L,
            )
        }
        return Result.success(device)
    }
    /**
     * The whole device row is replaced with the same encoding as insert.
     */
    override suspend fun update(device: Device): Result<Device> {
        database.transaction {
            queries.updateDevice(
                device.deviceId.value, device.userId.value,
                device.platform.ordinal.toLong(), device.deviceName, device.identityKeyPublic, device.signedPreKeyPublic,
                device.preKeyBundle, device.linkedAt.toEpochMilliseconds(), device.lastActiveAt.toEpochMilliseconds(),
                device.status.ordinal.toLong(), if (device.permissions.sendMessages) 1L else 0L,
                if (device.permissions.receiveCalls) 1L else 0L, if (device.permissions.syncHistory) 1L else 0L,
                if (device.permissions.manageContacts) 1L else 0L, if (device.permissions.manageDevices) 1L else 0L,
                if (device.permissions.changeRecovery) 1L else 0L, if (device.permissions.viewAudit) 1L else 0L,
            )
        }
        return Result.success(device)
    }
    override suspend fun delete(id: DeviceId): Result<Unit> = Result.success(database.transaction { queries.deleteDevice(id.value) })
    /**
     * Which devices count as active is decided by selectActiveDevices.
     */
    override suspend fun getActive(): Result<List<Device>> = Result.success(
        database.transactionWithResult { queries.selectActiveDevices().executeAsList().map { it.toDomain() } }
    )

    /**
     * Every call goes through readCall, so a single call whose protected references cannot be read
     * makes the whole list throw.
     */
    override suspend fun getAllCalls(): Result<List<Call>> = Result.success(
        database.transactionWithResult { queries.selectAllCalls().executeAsList().map { readCall(it) } }
    )
    override suspend fun getById(id: CallId): Result<Call?> = Result.success(
        Ref.ObjectRef<Call?>().also { database.transaction(body = GetCallTransaction(it, this, id)) }.element
    )
    override suspend fun insert(call: Call): Result<Call> {
        // persistCall validates the call, stores its references first and hands this insert to the
        // transaction body. The reference ids also go into the row, where readCall later compares
        // them.
        persistCall(call) {
            queries.insertCall(
                call.callId.value, call.type.ordinal.toLong(), call.initiatorDeviceId.value, call.startedAt.toEpochMilliseconds(),
                call.connectedAt?.toEpochMilliseconds(), call.endedAt?.toEpochMilliseconds(), call.endReason.ordinal.toLong(),
                call.recordingRef?.recordingId, call.transcriptRef?.transcriptId, call.summaryRef?.summaryId,
                json.encodeToString(ListSerializer(IceServer.serializer()), call.metadata.iceServers),
                call.metadata.sfuEndpoint, call.metadata.e2eeKeyFingerprint,
                call.metadata.qualityMetrics?.avgLatencyMs, call.metadata.qualityMetrics?.packetLossPercent,
                call.metadata.qualityMetrics?.jitterMs,
            )
        }
        return Result.success(call)
    }
    override suspend fun update(call: Call): Result<Call> {
        persistCall(call) {
            // An unknown call throws here. persistCall then deletes the reference key it has just
            // written before rethrowing.
            requireNotNull(queries.selectCallById(call.callId.value).executeAsOneOrNull()) { "Unknown call" }
            queries.updateCall(
                call.type.ordinal.toLong(), call.initiatorDeviceId.value, call.startedAt.toEpochMilliseconds(),
                call.connectedAt?.toEpochMilliseconds(), call.endedAt?.toEpochMilliseconds(), call.endReason.ordinal.toLong(),
                call.recordingRef?.recordingId, call.transcriptRef?.transcriptId, call.summaryRef?.summaryId,
                json.encodeToString(ListSerializer(IceServer.serializer()), call.metadata.iceServers),
                call.metadata.sfuEndpoint, call.metadata.e2eeKeyFingerprint,
                call.metadata.qualityMetrics?.avgLatencyMs, call.metadata.qualityMetrics?.packetLossPercent,
                call.metadata.qualityMetrics?.jitterMs, call.callId.value,
            )
        }
        return Result.success(call)
    }
    /**
     * The transaction body reports the reference key the deleted row held. That entry is removed
     * from referenceStorage only after the row deletion has committed.
     */
    override suspend fun delete(id: CallId): Result<Unit> {
        val key = Ref.ObjectRef<String?>()
        database.transaction(body = DeleteCallTransaction(key, this, id))
        key.element?.let { requireNotNull(referenceStorage).delete(it) }
        return Result.success(Unit)
    }
    /**
     * Only the first limit rows of selectRecentCalls are decoded with readCall, so a limit of 0
     * touches no protected storage.
     */
    override suspend fun getRecent(limit: Int): Result<List<Call>> {
        require(limit >= 0)
        return Result.success(
            database.transactionWithResult {
                queries.selectRecentCalls().executeAsList().take(limit).map { readCall(it) }
            }
        )
    }

    override suspend fun getById(id: MediaId): Result<MediaRef?> = Result.success(
        Ref.ObjectRef<MediaRef?>().also { database.transaction(body = GetMediaTransaction(it, this, id)) }.element
    )
    /**
     * The media row, including encryptionKey, is written as one row; type and uploadStatus are
     * stored as ordinals, and width and height are widened to Long.
     */
    override suspend fun insert(media: MediaRef): Result<MediaRef> {
        database.transaction {
            queries.insertMedia(
                media.mediaId.value, media.conversationId.value, media.messageId?.value, media.type.ordinal.toLong(),
                media.mimeType, media.sizeBytes, media.sha256, media.encryptedBlobUri, media.thumbnailUri, media.width?.toLong(),
                media.height?.toLong(), media.durationMs, media.uploadedAt.toEpochMilliseconds(), media.uploadStatus.ordinal.toLong(),
                media.encryptionKey,
            )
        }
        return Result.success(media)
    }
    /**
     * Every column of the media row is rewritten, with the same encoding as insert.
     */
    override suspend fun update(media: MediaRef): Result<MediaRef> {
        database.transaction {
            queries.updateMedia(
                media.mediaId.value, media.conversationId.value, media.messageId?.value, media.type.ordinal.toLong(),
                media.mimeType, media.sizeBytes, media.sha256, media.encryptedBlobUri, media.thumbnailUri, media.width?.toLong(),
                media.height?.toLong(), media.durationMs, media.uploadedAt.toEpochMilliseconds(), media.uploadStatus.ordinal.toLong(),
                media.encryptionKey,
            )
        }
        return Result.success(media)
    }
    override suspend fun delete(id: MediaId): Result<Unit> = Result.success(database.transaction { queries.deleteMedia(id.value) })
    override suspend fun getByConversation(conversationId: ConversationId): Result<List<MediaRef>> = Result.success(
        database.transactionWithResult { queries.selectMediaByConversation(conversationId.value).executeAsList().map { it.toDomain() } }
    )
    override suspend fun getByMessage(messageId: MessageId): Result<List<MediaRef>> = Result.success(
        database.transactionWithResult { queries.selectMediaByMessage(messageId.value).executeAsList().map { it.toDomain() } }
    )

    /**
     * Looked up by the pair of device id and conversation id, through the same holder pattern as
     * the other lookups.
     */
    override suspend fun getSyncState(deviceId: DeviceId, conversationId: ConversationId): Result<SyncState?> = Result.success(
        Ref.ObjectRef<SyncState?>().also { database.transaction(body = GetSyncStateTransaction(it, this, deviceId, conversationId)) }.element
    )
    /**
     * The vector clock and the pending operations are stored as JSON text next to the merkle root,
     * in a single upsert.
     */
    override suspend fun upsertSyncState(state: SyncState): Result<SyncState> {
        database.transaction {
            queries.upsertSyncState(
                state.deviceId.value, state.conversationId.value, state.merkleRoot,
                json.encodeToString(MapSerializer(DeviceId.serializer(), Long.serializer()), state.vectorClock),
                state.lastSyncedAt.toEpochMilliseconds(),
                json.encodeToString(ListSerializer(SyncOperation.serializer()), state.pendingOperations),
            )
        }
        return Result.success(state)
    }
    /**
     * acknowledgedBy is stored as a JSON array of device ids and type as its ordinal.
     */
    override suspend fun addOperation(operation: SyncOperation): Result<SyncOperation> {
        database.transaction {
            queries.insertSyncOperation(
                operation.operationId, operation.type.ordinal.toLong(), operation.targetId, operation.payload,
                operation.timestamp.toEpochMilliseconds(), json.encodeToString(SetSerializer(DeviceId.serializer()), operation.acknowledgedBy),
            )
        }
        return Result.success(operation)
    }
    /**
     * A read, modify and write done in one transaction. An unknown id throws
     * IllegalStateException. Adding a device that is already present leaves the set unchanged. The
     * result is sorted by id so the same set always gives the same text; for example, stored
     * ["d2"] plus d1 is written as ["d1","d2"].
     */
    override suspend fun acknowledgeOperation(opId: String, deviceId: DeviceId): Result<Unit> = Result.success(
        database.transaction {
            val current = checkNotNull(queries.selectSyncOperationById(opId).executeAsOneOrNull()) { "Unknown sync operation" }
            val updated = json.decodeFromString(SetSerializer(DeviceId.serializer()), current.acknowledged_by) + deviceId
            queries.acknowledgeSyncOperation(
                json.encodeToString(ListSerializer(DeviceId.serializer()), updated.sortedBy { it.value }), opId,
            )
        }
    )
    /**
     * Every operation is loaded and its acknowledged_by JSON decoded in memory. Operations this
     * device has already acknowledged are left out.
     */
    override suspend fun getPendingOperations(deviceId: DeviceId): Result<List<SyncOperation>> = Result.success(
        database.transactionWithResult {
            queries.selectAllSyncOperations().executeAsList()
                .filterNot { deviceId in json.decodeFromString(SetSerializer(DeviceId.serializer()), it.acknowledged_by) }
                .map { it.toDomain() }
        }
    )

    /**
     * Only the columns shown are stored: id, payload, attempts, next retry time and creation time.
     */
    override suspend fun enqueue(item: OutboundQueueItem): Result<OutboundQueueItem> {
        database.transaction {
            queries.insertOutboundQueueItem(
                item.id, item.payload, item.attempts.toLong(), item.nextRetryAt.toEpochMilliseconds(), item.createdAt.toEpochMilliseconds(),
            )
        }
        return Result.success(item)
    }
    /**
     * Peeks the first pending item and removes that same item by id within one transaction.
     * Removal happens only when an item exists, so an empty queue returns null and changes nothing.
     */
    override suspend fun dequeue(): Result<OutboundQueueItem?> = Result.success(
        database.transactionWithResult {
            // The item taken is whichever one selectPendingOutboundQueueItems lists first, so its
            // ordering decides which item leaves the queue.
            queries.selectPendingOutboundQueueItems().executeAsList().firstOrNull()?.toDomain()?.also {
                queries.removeOutboundQueueItem(it.id)
            }
        }
    )
    override suspend fun requeue(item: OutboundQueueItem): Result<OutboundQueueItem> {
        database.transaction {
            // The row is rewritten from every field of the item, including attempts and
            // nextRetryAt.
            queries.requeueOutboundQueueItem(item.id, item.payload, item.attempts.toLong(), item.nextRetryAt.toEpochMilliseconds(), item.createdAt.toEpochMilliseconds())
        }
        return Result.success(item)
    }
    override suspend fun remove(id: String): Result<Unit> = Result.success(database.transaction { queries.removeOutboundQueueItem(id) })
    override suspend fun getPending(): Result<List<OutboundQueueItem>> = Result.success(
        database.transactionWithResult { queries.selectPendingOutboundQueueItems().executeAsList().map { it.toDomain() } }
    )
    /**
     * Attempts and the next retry time for one id are changed in a single update.
     */
    override suspend fun updateAttempts(id: String, attempts: Int, nextRetryAt: Instant): Result<Unit> = Result.success(
        database.transaction {
            queries.updateOutboundQueueAttempts(attempts.toLong(), nextRetryAt.toEpochMilliseconds(), id)
        }
    )

    /**
     * Identity key storage and reading go to secureIdentities, and that helper's Result is
     * returned unchanged.
     */
    override suspend fun storeIdentityKey(purpose: String, keyMaterial: ByteArray): Result<Unit> =
        secureIdentities.create(purpose, keyMaterial)
    override suspend fun getIdentityKey(purpose: String): Result<ByteArray?> =
        secureIdentities.read(purpose)
    /**
     * Session and sender-key storage go to secureKeys, and that helper's Result is returned
     * unchanged.
     */
    override suspend fun storeSessionKey(conversationId: ConversationId, senderDeviceId: DeviceId, session: Session): Result<Unit> =
        secureKeys.storeSession(conversationId, senderDeviceId, session)
    override suspend fun getSessionKey(conversationId: ConversationId, senderDeviceId: DeviceId): Result<Session?> =
        secureKeys.getSession(conversationId, senderDeviceId)
    override suspend fun storeSenderKey(groupId: GroupId, senderDeviceId: DeviceId, senderKey: SenderKey): Result<Unit> =
        secureKeys.storeSenderKey(groupId, senderDeviceId, senderKey)
    override suspend fun getSenderKey(groupId: GroupId, senderDeviceId: DeviceId): Result<SenderKey?> =
        secureKeys.getSenderKey(groupId, senderDeviceId)
    /**
     * This always returns failure; newMasterKey is never read.
     */
    override suspend fun rotateKeys(newMasterKey: ByteArray): Result<Unit> =
        Result.failure(UnsupportedOperationException("Use the authorized identity lifecycle replacement operation"))

    override suspend fun getAllConsents(): Result<List<ConsentRecord>> = Result.success(
        database.transactionWithResult { queries.selectAllConsentRecords().executeAsList().map { it.toDomain() } }
    )
    /**
     * The record is looked up by capability through the holder pattern.
     */
    override suspend fun get(capability: String): Result<ConsentRecord?> = Result.success(
        Ref.ObjectRef<ConsentRecord?>().also { database.transaction(body = ConsentRecordTransaction(it, this, capability)) }.element
    )
    /**
     * Two guards keep legal consent out of this path. A capability starting with "legal:" is
     * refused before any query, and a stored row of type LEGAL with the same consent id is refused
     * inside the transaction. Both throw IllegalArgumentException instead of returning failure.
     */
    override suspend fun upsert(record: ConsentRecord): Result<ConsentRecord> {
        require(!record.capability.startsWith("legal:")) { "Legal acceptance uses the append-only legal lifecycle" }
        database.transaction {
            require(queries.selectConsentType(record.consentId).executeAsOneOrNull() != "LEGAL") { "Legal acceptance is immutable" }
            queries.upsertConsentRecord(
                record.consentId, record.userId.value, record.capability, record.mode.ordinal.toLong(),
                json.encodeToString(SetSerializer(String.serializer()), record.dataCategories),
                record.grantedAt.toEpochMilliseconds(), record.revokedAt?.toEpochMilliseconds(), record.policyVersion.toLong(),
            )
        }
        return Result.success(record)
    }
    /**
     * Matched by capability; the data categories are passed to the query as a JSON set.
     */
    override suspend fun revoke(capability: String, dataCategories: Set<String>): Result<Unit> = Result.success(
        database.transaction { queries.revokeConsentRecord(json.encodeToString(SetSerializer(String.serializer()), dataCategories), capability) }
    )

    /**
     * runCatching turns every error here, including failed requirements, into Result.failure. The
     * blob is written first, and the metadata row and blob reference row are then inserted
     * together. If the transaction fails, the blob is deleted and any cleanup error is attached as
     * suppressed.
     */
    override suspend fun createBackup(backup: EncryptedBackup): Result<BackupId> = runCatching {
        // Version and schema version must both be at least 1, and salt, encrypted key and
        // signature must each be non-empty.
        require(backup.manifest.version > 0 && backup.manifest.schemaVersion > 0)
        require(backup.manifest.salt.isNotEmpty() && backup.manifest.encryptedKey.isNotEmpty() && backup.manifest.signature.isNotEmpty())
        val storage = backupBlobs ?: throw IllegalStateException("Encrypted backup storage not configured")
        val id = BackupId(UUID.randomUUID().toString())
        val reference = storage.write(backup)
        try {
            database.transaction {
                // The backup's device must already exist; otherwise the transaction throws and the
                // blob written above is deleted.
                requireNotNull(queries.selectDeviceById(backup.manifest.deviceId.value).executeAsOneOrNull()) { "Unknown backup device" }
                queries.insertBackup(
                    id.value, backup.manifest.createdAt.toEpochMilliseconds(), backup.manifest.deviceId.value,
                    backup.payload.size.toLong(), backup.manifest.version.toLong(),
                )
                queries.insertBackupBlobRef(id.value, reference)
            }
        } catch (error: Exception) {
            try { storage.delete(reference) } catch (cleanup: Exception) { error.addSuppressed(cleanup) }
            throw error
        }
        id
    }
    /**
     * Unlike most lookups here, errors from the transaction body come back as Result.failure.
     */
    override suspend fun getBackup(id: BackupId): Result<EncryptedBackup?> = runCatching {
        Ref.ObjectRef<EncryptedBackup?>().also { database.transaction(body = GetBackupTransaction(it, this, id)) }.element
    }
    /**
     * Only metadata rows are read; no blob is loaded.
     */
    override suspend fun listBackups(): Result<List<BackupMetadata>> = Result.success(
        database.transactionWithResult { queries.selectAllBackups().executeAsList().map { it.toDomain() } }
    )
    /**
     * The transaction body reports the blob reference of the deleted row, and the blob is deleted
     * after commit. A failing blob deletion, or missing backupBlobs, returns failure even though
     * the row is already gone.
     */
    override suspend fun deleteBackup(id: BackupId): Result<Unit> = runCatching {
        val reference = Ref.ObjectRef<String?>()
        database.transaction(body = DeleteBackupTransaction(reference, this, id))
        reference.element?.let { requireNotNull(backupBlobs).delete(it) }
    }
}
