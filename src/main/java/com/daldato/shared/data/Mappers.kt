package com.daldato.shared.data

import com.daldato.shared.data.db.Backup_metadata
import com.daldato.shared.data.db.Call_participants
import com.daldato.shared.data.db.Calls
import com.daldato.shared.data.db.Consent_records
import com.daldato.shared.data.db.Contacts
import com.daldato.shared.data.db.Conversation_participants
import com.daldato.shared.data.db.Conversations
import com.daldato.shared.data.db.Devices
import com.daldato.shared.data.db.Media_refs
import com.daldato.shared.data.db.Messages
import com.daldato.shared.data.db.Outbound_queue
import com.daldato.shared.data.db.Sync_operations
import com.daldato.shared.data.db.Sync_states
import com.daldato.shared.domain.BackupId
import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallEndReason
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.CallMetadata
import com.daldato.shared.domain.CallParticipant
import com.daldato.shared.domain.CallType
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.ConsentRecord
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ContactSource
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationSettings
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.DeleteScope
import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus
import com.daldato.shared.domain.IceServer
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.MediaId
import com.daldato.shared.domain.MediaRef
import com.daldato.shared.domain.MediaState
import com.daldato.shared.domain.MediaType
import com.daldato.shared.domain.Message
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageMetadata
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.OutboundQueueItem
import com.daldato.shared.domain.Participant
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.PlaintextCache
import com.daldato.shared.domain.Platform
import com.daldato.shared.domain.QualityMetrics
import com.daldato.shared.domain.RecordingRef
import com.daldato.shared.domain.SummaryRef
import com.daldato.shared.domain.SyncOpType
import com.daldato.shared.domain.SyncOperation
import com.daldato.shared.domain.SyncState
import com.daldato.shared.domain.TranscriptRef
import com.daldato.shared.domain.UploadStatus
import com.daldato.shared.domain.UserId

import kotlinx.datetime.Instant
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * Builds a Call from one row plus the participants and refs the caller has already loaded. The ICE
 * server list is decoded from JSON. The key fingerprint column must be non-null even though the
 * column allows null, so a row without it throws.
 */
fun Calls.toDomain(
    participants: List<CallParticipant>,
    recordingRef: RecordingRef?,
    transcriptRef: TranscriptRef?,
    summaryRef: SummaryRef?,
): Call = Call(
    callId = CallId(call_id),
    type = ordinal<CallType>(type),
    initiatorDeviceId = DeviceId(initiator_device_id),
    participants = participants,
    startedAt = Instant.fromEpochMilliseconds(started_at),
    connectedAt = connected_at?.let(Instant::fromEpochMilliseconds),
    endedAt = ended_at?.let(Instant::fromEpochMilliseconds),
    endReason = ordinal<CallEndReason>(end_reason),
    recordingRef = recordingRef,
    transcriptRef = transcriptRef,
    summaryRef = summaryRef,
    metadata = CallMetadata(
        iceServers = json.decodeFromString(ListSerializer(IceServer.serializer()), metadata_ice_servers),
        sfuEndpoint = metadata_sfu_endpoint,
        e2eeKeyFingerprint = requireNotNull(metadata_e2ee_key_fingerprint),
        qualityMetrics = if (metadata_avg_latency_ms == null && metadata_packet_loss_percent == null && metadata_jitter_ms == null) {
            // Quality metrics are absent only when all three metric columns are null.
            null
        } else {
            // Once any metric column is set, all three must be set. For example, latency 40 with
            // jitter null throws rather than producing metrics with a gap.
            QualityMetrics(
                requireNotNull(metadata_avg_latency_ms),
                requireNotNull(metadata_packet_loss_percent),
                requireNotNull(metadata_jitter_ms),
            )
        },
    )
)

/**
 * The blocked and favorite flags use a nonzero test, so a stored 2 reads as true just like 1.
 */
fun Contacts.toDomain(): Contact = Contact(
    contactId = ContactId(contact_id),
    ownerUserId = UserId(owner_user_id),
    contactUserId = contact_user_id?.let(::UserId),
    phoneHash = phone_hash,
    displayName = display_name,
    avatarUri = avatar_uri,
    addedAt = Instant.fromEpochMilliseconds(added_at),
    source = ordinal<ContactSource>(source),
    blocked = blocked != 0L,
    favorite = favorite != 0L,
)

/**
 * Each of the seven permission columns maps to its own Boolean with the same nonzero rule, so no
 * permission is implied by another.
 */
fun Devices.toDomain(): Device = Device(
    deviceId = DeviceId(device_id),
    userId = UserId(user_id),
    platform = ordinal<Platform>(platform),
    deviceName = device_name,
    identityKeyPublic = identity_key_public,
    signedPreKeyPublic = signed_pre_key_public,
    preKeyBundle = pre_key_bundle,
    linkedAt = Instant.fromEpochMilliseconds(linked_at),
    lastActiveAt = Instant.fromEpochMilliseconds(last_active_at),
    status = ordinal<DeviceStatus>(status),
    permissions = DevicePermissions(
        sendMessages = permissions_send_messages != 0L,
        receiveCalls = permissions_receive_calls != 0L,
        syncHistory = permissions_sync_history != 0L,
        manageContacts = permissions_manage_contacts != 0L,
        manageDevices = permissions_manage_devices != 0L,
        changeRecovery = permissions_change_recovery != 0L,
        viewAudit = permissions_view_audit != 0L,
    )
)

/**
 * Rebuilds a Message. Reactions come from a JSON object whose keys are strings and whose values
 * are lists of device ids. The four metadata lists are each decoded from their own JSON column.
 */
fun Messages.toDomain(): Message = Message(
    messageId = MessageId(message_id),
    conversationId = ConversationId(conversation_id),
    senderDeviceId = DeviceId(sender_device_id),
    sentAt = Instant.fromEpochMilliseconds(sent_at),
    receivedAt = Instant.fromEpochMilliseconds(received_at),
    envelope = envelope,
    plaintextCache = plaintext_cache_content?.let {
        // A plaintext cache exists only when its content column is non-null. In that case the
        // media refs JSON and the encryptedWith column are required too, and a missing one throws.
        val refs = requireNotNull(plaintext_cache_media_refs)
        PlaintextCache(
            content = it,
            mediaReferences = json.decodeFromString(ListSerializer(MediaRef.serializer()), refs),
            encryptedWith = requireNotNull(plaintext_cache_encrypted_with),
        )
    },
    type = ordinal<MessageType>(type),
    status = ordinal<MessageStatus>(status),
    replyTo = reply_to?.let(::MessageId),
    editRevision = edit_revision.toInt(),
    disappearingTimerSeconds = disappearing_timer_seconds?.toInt(),
    deletedAt = deleted_at?.let(Instant::fromEpochMilliseconds),
    deletedScope = deleted_scope?.let { ordinal<DeleteScope>(it) },
    synced = synced != 0L,
    reactions = json.decodeFromString(MapSerializer(String.serializer(), ListSerializer(DeviceId.serializer())), reactions),
    metadata = MessageMetadata(
        mentions = json.decodeFromString(ListSerializer(UserId.serializer()), metadata_mentions),
        links = json.decodeFromString(ListSerializer(String.serializer()), metadata_links),
        hashtags = json.decodeFromString(ListSerializer(String.serializer()), metadata_hashtags),
        languageHints = json.decodeFromString(ListSerializer(LanguageCode.serializer()), metadata_language_hints),
    )
)

/**
 * Participants are supplied by the caller. The unread count and disappearing timer are narrowed
 * from Long to Int with toInt, and a null timer stays null.
 */
fun Conversations.toDomain(participants: List<Participant>): Conversation = Conversation(
    conversationId = ConversationId(conversation_id),
    type = ordinal<ConversationType>(type),
    title = title,
    avatarUri = avatar_uri,
    createdAt = Instant.fromEpochMilliseconds(created_at),
    updatedAt = Instant.fromEpochMilliseconds(updated_at),
    createdBy = DeviceId(created_by),
    participants = participants,
    settings = ConversationSettings(
        disappearingTimerSeconds = settings_disappearing_timer_seconds?.toInt(),
        muteUntil = settings_mute_until?.let(Instant::fromEpochMilliseconds),
        notificationsEnabled = settings_notifications_enabled != 0L,
        saveMediaToGallery = settings_save_media_to_gallery != 0L,
    ),
    lastMessageId = last_message_id?.let(::MessageId),
    unreadCount = unread_count.toInt(),
    pinned = pinned != 0L,
    archived = archived != 0L,
)

/**
 * Width and height are narrowed to Int and stay null when absent. Size and duration keep their
 * Long values unchanged.
 */
fun Media_refs.toDomain(): MediaRef = MediaRef(
    mediaId = MediaId(media_id),
    conversationId = ConversationId(conversation_id),
    messageId = message_id?.let(::MessageId),
    type = ordinal<MediaType>(type),
    mimeType = mime_type,
    sizeBytes = size_bytes,
    sha256 = sha256,
    encryptedBlobUri = encrypted_blob_uri,
    thumbnailUri = thumbnail_uri,
    width = width?.toInt(),
    height = height?.toInt(),
    durationMs = duration_ms,
    uploadedAt = Instant.fromEpochMilliseconds(uploaded_at),
    uploadStatus = ordinal<UploadStatus>(upload_status),
    encryptionKey = encryption_key,
)

/**
 * The vector clock is a JSON object from device id to Long counter. Pending operations are decoded
 * from this row's own JSON column, not read from Sync_operations rows.
 */
fun Sync_states.toDomain(): SyncState = SyncState(
    deviceId = DeviceId(device_id),
    conversationId = ConversationId(conversation_id),
    merkleRoot = merkle_root,
    vectorClock = json.decodeFromString(MapSerializer(DeviceId.serializer(), Long.serializer()), vector_clock),
    lastSyncedAt = Instant.fromEpochMilliseconds(last_synced_at),
    pendingOperations = json.decodeFromString(ListSerializer(SyncOperation.serializer()), pending_operations),
)

/**
 * The acknowledging devices are decoded as a set, so a device id listed twice in the stored JSON
 * appears once.
 */
fun Sync_operations.toDomain(): SyncOperation = SyncOperation(
    operationId = operation_id,
    type = ordinal<SyncOpType>(type),
    targetId = target_id,
    payload = payload,
    timestamp = Instant.fromEpochMilliseconds(timestamp),
    acknowledgedBy = json.decodeFromString(SetSerializer(DeviceId.serializer()), acknowledged_by),
)

/**
 * Data categories are decoded as a set of strings. A null revocation column maps to a null
 * revokedAt, and the policy version is narrowed to Int.
 */
fun Consent_records.toDomain(): ConsentRecord = ConsentRecord(
    consentId = consent_id,
    userId = UserId(user_id),
    capability = capability,
    mode = ordinal<CognitiveMode>(mode),
    dataCategories = json.decodeFromString(SetSerializer(String.serializer()), data_categories),
    grantedAt = Instant.fromEpochMilliseconds(granted_at),
    revokedAt = revoked_at?.let(Instant::fromEpochMilliseconds),
    policyVersion = policy_version.toInt(),
)

/**
 * Maps a backup row directly; only the version is narrowed from Long to Int.
 */
fun Backup_metadata.toDomain(): BackupMetadata = BackupMetadata(
    backupId = BackupId(backup_id),
    createdAt = Instant.fromEpochMilliseconds(created_at),
    deviceId = DeviceId(device_id),
    sizeBytes = size_bytes,
    version = version.toInt(),
)

/**
 * The attempt count is narrowed to Int, and both timestamps are read as epoch milliseconds.
 */
fun Outbound_queue.toDomain(): OutboundQueueItem = OutboundQueueItem(
    id = id,
    payload = payload,
    attempts = attempts.toInt(),
    nextRetryAt = Instant.fromEpochMilliseconds(next_retry_at),
    createdAt = Instant.fromEpochMilliseconds(created_at),
)

/**
 * The device ids are supplied by the caller. A null invitedBy column stays null rather than being
 * mapped to a DeviceId.
 */
fun Conversation_participants.toDomain(deviceIds: List<DeviceId>): Participant = Participant(
    userId = UserId(user_id),
    deviceIds = deviceIds,
    role = ordinal<ParticipantRole>(role),
    joinedAt = Instant.fromEpochMilliseconds(joined_at),
    invitedBy = invited_by?.let(::DeviceId),
)

/**
 * Join and leave times stay null until recorded. Role and media state are both resolved from
 * ordinals.
 */
fun Call_participants.toDomain(): CallParticipant = CallParticipant(
    userId = UserId(user_id),
    deviceId = DeviceId(device_id),
    joinedAt = joined_at?.let(Instant::fromEpochMilliseconds),
    leftAt = left_at?.let(Instant::fromEpochMilliseconds),
    role = ordinal<ParticipantRole>(role),
    mediaState = ordinal<MediaState>(media_state),
)

/**
 * Shared by every decoder in this file. With ignoreUnknownKeys, extra fields in stored JSON are
 * skipped instead of failing. Fields a serializer needs but cannot find still cause decoding to
 * throw.
 */
private val json = Json { ignoreUnknownKeys = true }

// Maps a stored ordinal back to its enum constant, rejecting out-of-range values.
private inline fun <reified T : Enum<T>> ordinal(value: Long): T {
    val entries = enumValues<T>()
    // The range is checked on the Long before narrowing, so a value such as 2^32 cannot wrap to 0
    // and pass. For an enum with three constants, 0 through 2 are accepted and -1 or 3 throw
    // IllegalArgumentException.
    require(value >= 0L && value < entries.size) { "Invalid stored enum ordinal" }
    // enumValues returns constants in declaration order, so reordering or inserting constants
    // changes which constant an already stored number resolves to.
    return entries[value.toInt()]
}
