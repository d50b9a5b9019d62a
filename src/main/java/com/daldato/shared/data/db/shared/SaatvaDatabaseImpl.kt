/*
 * Builds the SQLDelight database object and holds its SQLite schema, both the version-7 layout
 * made fresh and the step-by-step upgrades from older versions. The two KClass extensions are the
 * entry points: one hands back the Schema object, the other wraps a SqlDriver in
 * SaatvaDatabaseImpl. SaatvaDatabaseImpl inherits transaction handling from TransacterImpl and
 * passes itself plus the same driver to its query object, so queries and transactions share one
 * connection. Schema.create runs the full set of CREATE statements directly and never goes through
 * migrate. Schema.migrate runs only the version blocks that fall between oldVersion and
 * newVersion, in ascending order.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabase
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import kotlin.reflect.KClass

/**
 * Declared as an extension on the KClass, so callers reach it as SaatvaDatabase::class.getSchema()
 * without naming the internal implementation; it returns the singleton Schema object.
 */
internal fun KClass<SaatvaDatabase>.getSchema(): SqlDriver.Schema = SaatvaDatabaseImpl.Schema

/**
 * Each call builds a new SaatvaDatabaseImpl on the given driver; it does not cache or reuse an
 * earlier instance.
 */
internal fun KClass<SaatvaDatabase>.newInstance(driver: SqlDriver): SaatvaDatabase =
    SaatvaDatabaseImpl(driver)

/**
 * Joins the transacter and the query holder. Because the queries object gets this instance as its
 * transacter, statements run inside transaction { } blocks on this object share that transaction.
 */
internal class SaatvaDatabaseImpl(
  driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabase {
  // Built eagerly in the constructor with the same driver the transacter uses, so both see the
  // same connection and transaction state.
  public override val saatvaDatabaseQueries: SaatvaDatabaseQueriesImpl = SaatvaDatabaseQueriesImpl(this, driver)

  // SQLDelight reads version to decide between create on an empty database and migrate(old,
  // version) on an older one.
  public object Schema : SqlDriver.Schema {
    // Must match the highest block in migrate: the last block handles 6 to 7, so raising this
    // number without adding a block would leave upgraded databases without the new objects.
    public override val version: Int
      get() = 7

    // Makes the version-7 layout in one pass. The tables come first, then the indexes and triggers
    // that refer to them. SQLite accepts REFERENCES to tables that are made later in this method,
    // such as consent_records pointing at legal_document_versions. Foreign keys are checked only
    // when rows change and only when enforcement is on for the connection.
    public override fun create(driver: SqlDriver) {
      // A null identifier means the driver does not cache this statement, and 0 means no bound
      // parameters. trimMargin removes the indentation up to each '|', so the SQL text has no
      // leading spaces.
      driver.execute(null, """
          |CREATE TABLE users (
          |    user_id TEXT NOT NULL PRIMARY KEY,
          |    phone_number_hash TEXT NOT NULL,
          |    username TEXT,
          |    display_name TEXT NOT NULL,
          |    avatar_uri TEXT,
          |    created_at INTEGER NOT NULL, -- Instant epoch milliseconds
          |    updated_at INTEGER NOT NULL,
          |    status INTEGER NOT NULL DEFAULT 0, -- AccountStatus enum ordinal
          |    settings_language INTEGER NOT NULL DEFAULT 0, -- LanguageCode enum ordinal
          |    settings_notifications_enabled INTEGER NOT NULL DEFAULT 1,
          |    settings_media_auto_download INTEGER NOT NULL DEFAULT 1,
          |    settings_disappearing_timer_seconds INTEGER,
          |    settings_theme TEXT NOT NULL DEFAULT 'system',
          |    -- Profile columns (exist since v1)
          |    my_thought TEXT,
          |    profile_updated_at INTEGER NOT NULL DEFAULT 0,
          |    -- Settings columns added in v7 migration (6.sqm adds these at end via ALTER TABLE)
          |    settings_contact_discovery_enabled INTEGER NOT NULL DEFAULT 0,
          |    settings_call_notifications_enabled INTEGER NOT NULL DEFAULT 1,
          |    settings_backup_enabled INTEGER NOT NULL DEFAULT 0,
          |    settings_reduced_motion INTEGER NOT NULL DEFAULT 0,
          |    UNIQUE(username),
          |    UNIQUE(phone_number_hash)
          |)
          """.trimMargin(), 0)
      // Deleting a user cascades to that user's devices. Composite foreign keys elsewhere point at
      // (device_id, user_id), so they need the unique index idx_devices_id_user made further down
      // in this method.
      driver.execute(null, """
          |CREATE TABLE devices (
          |    device_id TEXT NOT NULL PRIMARY KEY,
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    platform INTEGER NOT NULL, -- Platform enum ordinal
          |    device_name TEXT NOT NULL,
          |    identity_key_public TEXT NOT NULL, -- Base64 encoded
          |    signed_pre_key_public TEXT NOT NULL, -- Base64 encoded
          |    pre_key_bundle TEXT NOT NULL, -- Base64 encoded serialized PreKeyBundle
          |    linked_at INTEGER NOT NULL,
          |    last_active_at INTEGER NOT NULL,
          |    status INTEGER NOT NULL DEFAULT 0, -- DeviceStatus enum ordinal
          |    permissions_send_messages INTEGER NOT NULL DEFAULT 1,
          |    permissions_receive_calls INTEGER NOT NULL DEFAULT 1,
          |    permissions_sync_history INTEGER NOT NULL DEFAULT 0,
          |    permissions_manage_contacts INTEGER NOT NULL DEFAULT 1,
          |    permissions_manage_devices INTEGER NOT NULL DEFAULT 0,
          |    permissions_change_recovery INTEGER NOT NULL DEFAULT 0,
          |    permissions_view_audit INTEGER NOT NULL DEFAULT 0,
          |    FOREIGN KEY(user_id) REFERENCES users(user_id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // owner_user_id cascades, so a user's contact list goes with the user. contact_user_id is
      // set to NULL instead, which keeps the contact row as a plain entry when the linked account
      // is removed.
      driver.execute(null, """
          |CREATE TABLE contacts (
          |    contact_id TEXT NOT NULL PRIMARY KEY,
          |    owner_user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    contact_user_id TEXT REFERENCES users(user_id) ON DELETE SET NULL,
          |    phone_hash TEXT,
          |    display_name TEXT NOT NULL,
          |    avatar_uri TEXT,
          |    added_at INTEGER NOT NULL,
          |    source INTEGER NOT NULL DEFAULT 0, -- ContactSource enum ordinal
          |    blocked INTEGER NOT NULL DEFAULT 0,
          |    favorite INTEGER NOT NULL DEFAULT 0,
          |    FOREIGN KEY(owner_user_id) REFERENCES users(user_id) ON DELETE CASCADE,
          |    FOREIGN KEY(contact_user_id) REFERENCES users(user_id) ON DELETE SET NULL
          |)
          """.trimMargin(), 0)
      // created_by has no ON DELETE action. While enforcement is on, a device that started any
      // conversation cannot be deleted until those rows change.
      driver.execute(null, """
          |CREATE TABLE conversations (
          |    conversation_id TEXT NOT NULL PRIMARY KEY,
          |    type INTEGER NOT NULL DEFAULT 0, -- ConversationType enum ordinal (0=ONE_TO_ONE, 1=GROUP)
          |    title TEXT,
          |    avatar_uri TEXT,
          |    created_at INTEGER NOT NULL,
          |    updated_at INTEGER NOT NULL,
          |    created_by TEXT NOT NULL, -- DeviceId
          |    last_message_id TEXT,
          |    unread_count INTEGER NOT NULL DEFAULT 0,
          |    pinned INTEGER NOT NULL DEFAULT 0,
          |    archived INTEGER NOT NULL DEFAULT 0,
          |    draft TEXT,
          |    settings_disappearing_timer_seconds INTEGER,
          |    settings_mute_until INTEGER,
          |    settings_notifications_enabled INTEGER NOT NULL DEFAULT 1,
          |    settings_save_media_to_gallery INTEGER NOT NULL DEFAULT 1,
          |    FOREIGN KEY(created_by) REFERENCES devices(device_id)
          |)
          """.trimMargin(), 0)
      // The composite primary key allows one row per user per conversation, so adding the same
      // user twice fails rather than making a duplicate. position defaults to 0 for rows that do
      // not set it.
      driver.execute(null, """
          |CREATE TABLE conversation_participants (
          |    conversation_id TEXT NOT NULL REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    role INTEGER NOT NULL DEFAULT 1, -- ParticipantRole enum ordinal (0=ADMIN, 1=MEMBER)
          |    joined_at INTEGER NOT NULL,
          |    invited_by TEXT REFERENCES devices(device_id),
          |    position INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY(conversation_id, user_id),
          |    FOREIGN KEY(invited_by) REFERENCES devices(device_id)
          |)
          """.trimMargin(), 0)
      // The second foreign key pairs device_id with user_id, so a listed device must belong to the
      // same user who is the participant. Removing either the participant row or the device
      // cascades here.
      driver.execute(null, """
          |CREATE TABLE conversation_participant_devices (
          |    conversation_id TEXT NOT NULL,
          |    user_id TEXT NOT NULL,
          |    device_id TEXT NOT NULL,
          |    position INTEGER NOT NULL,
          |    PRIMARY KEY(conversation_id, user_id, device_id),
          |    FOREIGN KEY(conversation_id, user_id) REFERENCES conversation_participants(conversation_id, user_id) ON DELETE CASCADE,
          |    FOREIGN KEY(device_id, user_id) REFERENCES devices(device_id, user_id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // reply_to points back at messages with no ON DELETE action. While enforcement is on, a
      // message that other messages reply to cannot be deleted. Deleting the conversation removes
      // its messages through the cascade.
      driver.execute(null, """
          |CREATE TABLE messages (
          |    message_id TEXT NOT NULL PRIMARY KEY,
          |    conversation_id TEXT NOT NULL REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    sender_device_id TEXT NOT NULL REFERENCES devices(device_id),
          |    sent_at INTEGER NOT NULL,
          |    received_at INTEGER NOT NULL,
          |    envelope BLOB NOT NULL, -- Serialized EncryptedMessage
          |    plaintext_cache_content TEXT,
          |    plaintext_cache_media_refs TEXT, -- JSON array of MediaRef IDs
          |    plaintext_cache_encrypted_with TEXT,
          |    type INTEGER NOT NULL DEFAULT 0, -- MessageType enum ordinal
          |    status INTEGER NOT NULL DEFAULT 0, -- MessageStatus enum ordinal
          |    reply_to TEXT REFERENCES messages(message_id),
          |    edit_revision INTEGER NOT NULL DEFAULT 0,
          |    disappearing_timer_seconds INTEGER,
          |    deleted_at INTEGER,
          |    deleted_scope INTEGER, -- DeleteScope enum ordinal
          |    synced INTEGER NOT NULL DEFAULT 0,
          |    reactions TEXT NOT NULL DEFAULT '{}', -- JSON: Map<String, List<DeviceId>>
          |    metadata_mentions TEXT NOT NULL DEFAULT '[]', -- JSON array of UserIds
          |    metadata_links TEXT NOT NULL DEFAULT '[]', -- JSON array of URLs
          |    metadata_hashtags TEXT NOT NULL DEFAULT '[]', -- JSON array of hashtags
          |    metadata_language_hints TEXT NOT NULL DEFAULT '[]', -- JSON array of LanguageCode ordinals
          |    FOREIGN KEY(conversation_id) REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    FOREIGN KEY(sender_device_id) REFERENCES devices(device_id),
          |    FOREIGN KEY(reply_to) REFERENCES messages(message_id)
          |)
          """.trimMargin(), 0)
      // An ordinary table keyed by message_id that the messages_ai, messages_ad and messages_au
      // triggers below fill from plaintext_cache_content. A message with no cached plaintext has
      // no row here.
      driver.execute(null, """
          |CREATE TABLE messages_fts (
          |    message_id TEXT NOT NULL PRIMARY KEY REFERENCES messages(message_id) ON DELETE CASCADE,
          |    conversation_id TEXT NOT NULL REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    content TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      // If the owning message is deleted, message_id is set to NULL and the media row stays until
      // its conversation is deleted.
      driver.execute(null, """
          |CREATE TABLE media_refs (
          |    media_id TEXT NOT NULL PRIMARY KEY,
          |    conversation_id TEXT NOT NULL REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    message_id TEXT REFERENCES messages(message_id) ON DELETE SET NULL,
          |    type INTEGER NOT NULL, -- MediaType enum ordinal
          |    mime_type TEXT NOT NULL,
          |    size_bytes INTEGER NOT NULL,
          |    sha256 BLOB NOT NULL,
          |    encrypted_blob_uri TEXT NOT NULL,
          |    thumbnail_uri TEXT,
          |    width INTEGER,
          |    height INTEGER,
          |    duration_ms INTEGER,
          |    uploaded_at INTEGER NOT NULL,
          |    upload_status INTEGER NOT NULL DEFAULT 0, -- UploadStatus enum ordinal
          |    encryption_key TEXT NOT NULL, -- Base64 encoded
          |    FOREIGN KEY(conversation_id) REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    FOREIGN KEY(message_id) REFERENCES messages(message_id) ON DELETE SET NULL
          |)
          """.trimMargin(), 0)
      // Has no foreign keys, so queued payloads do not depend on any other row.
      // idx_outbound_next_retry supports picking rows by next_retry_at.
      driver.execute(null, """
          |CREATE TABLE outbound_queue (
          |    id TEXT NOT NULL PRIMARY KEY,
          |    payload BLOB NOT NULL, -- Serialized outbound message
          |    attempts INTEGER NOT NULL DEFAULT 0,
          |    next_retry_at INTEGER NOT NULL,
          |    created_at INTEGER NOT NULL
          |)
          """.trimMargin(), 0)
      // Keyed by purpose, so each purpose string holds exactly one key_material row; inserting a
      // second row with the same purpose conflicts.
      driver.execute(null, """
          |CREATE TABLE identity_keys (
          |    purpose TEXT NOT NULL PRIMARY KEY, -- e.g., 'identity', 'signed_prekey', 'onetime_prekey_0'
          |    key_material BLOB NOT NULL
          |)
          """.trimMargin(), 0)
      // The primary key (conversation_id, sender_device_id) allows one ratchet state per sender
      // device per conversation. Every row is removed when its conversation is deleted.
      driver.execute(null, """
          |CREATE TABLE session_keys (
          |    conversation_id TEXT NOT NULL,
          |    sender_device_id TEXT NOT NULL,
          |    session_id TEXT NOT NULL,
          |    sender_device_id_key TEXT NOT NULL,
          |    recipient_device_id TEXT NOT NULL,
          |    root_key BLOB NOT NULL,
          |    chain_key_send BLOB NOT NULL,
          |    chain_key_receive BLOB NOT NULL,
          |    ratchet_key_pair_send_public BLOB NOT NULL,
          |    ratchet_key_pair_send_private BLOB NOT NULL,
          |    ratchet_key_pair_receive_public BLOB NOT NULL,
          |    ratchet_key_pair_receive_private BLOB NOT NULL,
          |    message_number_send INTEGER NOT NULL DEFAULT 0,
          |    message_number_receive INTEGER NOT NULL DEFAULT 0,
          |    previous_counter INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY(conversation_id, sender_device_id),
          |    FOREIGN KEY(conversation_id) REFERENCES conversations(conversation_id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // purpose is UNIQUE and status may only be 'LIVE' or 'WIPED'. generation starts at 1 when
      // not given, and AUTOINCREMENT keeps ids from being reused after deletes.
      driver.execute(null, """
          |CREATE TABLE protected_identity_refs (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    purpose TEXT NOT NULL UNIQUE,
          |    generation INTEGER NOT NULL DEFAULT 1,
          |    status TEXT NOT NULL DEFAULT 'LIVE' CHECK(status IN ('LIVE', 'WIPED'))
          |)
          """.trimMargin(), 0)
      // message_id is a primary key but has no foreign key, so expiry rows stay after the message
      // row is deleted. expired_at stays NULL until it is set.
      driver.execute(null, """
          |CREATE TABLE message_expiry (
          |    message_id TEXT NOT NULL PRIMARY KEY,
          |    peer_device_id TEXT NOT NULL,
          |    expires_at INTEGER NOT NULL,
          |    expired_at INTEGER
          |)
          """.trimMargin(), 0)
      // The pair (kind, reference) is the key, so the same job cannot be queued twice.
      driver.execute(null, """
          |CREATE TABLE retention_jobs (
          |    kind TEXT NOT NULL,
          |    reference TEXT NOT NULL,
          |    PRIMARY KEY(kind, reference)
          |)
          """.trimMargin(), 0)
      // CHECK(id = 1) allows at most one row, so restore progress is a single record that is
      // overwritten rather than added to.
      driver.execute(null, """
          |CREATE TABLE restore_progress (
          |    id INTEGER NOT NULL PRIMARY KEY CHECK(id = 1),
          |    reference TEXT NOT NULL,
          |    sql_complete INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // kind may only be 'session' or 'sender-key' and initialized only 0 or 1. The UNIQUE triple
      // permits one reference per kind, context and sender device.
      driver.execute(null, """
          |CREATE TABLE protected_key_refs (
          |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
          |    kind TEXT NOT NULL CHECK(kind IN ('session', 'sender-key')),
          |    context_id TEXT NOT NULL,
          |    sender_device_id TEXT NOT NULL,
          |    initialized INTEGER NOT NULL DEFAULT 0 CHECK(initialized IN (0, 1)),
          |    UNIQUE(kind, context_id, sender_device_id)
          |)
          """.trimMargin(), 0)
      // group_id refers to conversations, so a group's sender keys are removed when that
      // conversation is deleted. There is one row per group and sender device.
      driver.execute(null, """
          |CREATE TABLE group_sender_keys (
          |    group_id TEXT NOT NULL,
          |    sender_device_id TEXT NOT NULL,
          |    key_id INTEGER NOT NULL DEFAULT 0,
          |    chain_key BLOB NOT NULL,
          |    signature_key_pair_public BLOB NOT NULL,
          |    signature_key_pair_private BLOB NOT NULL,
          |    PRIMARY KEY(group_id, sender_device_id),
          |    FOREIGN KEY(group_id) REFERENCES conversations(conversation_id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // Not tied to a conversation. initiator_device_id has no ON DELETE action, so a device that
      // started a call cannot be deleted while enforcement is on. The *_ref_id columns carry no
      // foreign keys.
      driver.execute(null, """
          |CREATE TABLE calls (
          |    call_id TEXT NOT NULL PRIMARY KEY,
          |    type INTEGER NOT NULL, -- CallType enum ordinal
          |    initiator_device_id TEXT NOT NULL REFERENCES devices(device_id),
          |    started_at INTEGER NOT NULL,
          |    connected_at INTEGER,
          |    ended_at INTEGER,
          |    end_reason INTEGER NOT NULL DEFAULT 0, -- CallEndReason enum ordinal
          |    recording_ref_id TEXT,
          |    transcript_ref_id TEXT,
          |    summary_ref_id TEXT,
          |    metadata_ice_servers TEXT NOT NULL DEFAULT '[]', -- JSON array of IceServer
          |    metadata_sfu_endpoint TEXT,
          |    metadata_e2ee_key_fingerprint TEXT,
          |    metadata_avg_latency_ms REAL,
          |    metadata_packet_loss_percent REAL,
          |    metadata_jitter_ms REAL
          |)
          """.trimMargin(), 0)
      // The composite foreign key on (device_id, user_id) requires the device to belong to the
      // same user. position defaults to 0. The migrate block for version 3 rebuilds this table
      // into the same shape.
      driver.execute(null, """
          |CREATE TABLE call_participants (
          |    call_id TEXT NOT NULL REFERENCES calls(call_id) ON DELETE CASCADE,
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    device_id TEXT NOT NULL REFERENCES devices(device_id),
          |    joined_at INTEGER,
          |    left_at INTEGER,
          |    role INTEGER NOT NULL DEFAULT 1, -- ParticipantRole enum ordinal
          |    media_state INTEGER NOT NULL DEFAULT 0, -- MediaState enum ordinal
          |    position INTEGER NOT NULL DEFAULT 0,
          |    PRIMARY KEY(call_id, user_id, device_id),
          |    FOREIGN KEY(device_id, user_id) REFERENCES devices(device_id, user_id)
          |)
          """.trimMargin(), 0)
      // Holds one storage key per call, and storage_key is also UNIQUE, so two calls cannot share
      // a key. The row goes when its call is deleted.
      driver.execute(null, """
          |CREATE TABLE call_reference_storage (
          |    call_id TEXT NOT NULL PRIMARY KEY REFERENCES calls(call_id) ON DELETE CASCADE,
          |    storage_key TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // Recordings cascade with their call. participants defaults to an empty JSON array when not
      // given.
      driver.execute(null, """
          |CREATE TABLE recording_refs (
          |    recording_id TEXT NOT NULL PRIMARY KEY,
          |    call_id TEXT NOT NULL REFERENCES calls(call_id) ON DELETE CASCADE,
          |    consent_proof TEXT NOT NULL, -- Base64 encoded signed consent
          |    encrypted_uri TEXT NOT NULL,
          |    duration_ms INTEGER NOT NULL,
          |    format TEXT NOT NULL,
          |    created_at INTEGER NOT NULL,
          |    participants TEXT NOT NULL DEFAULT '[]' -- JSON array of UserIds
          |)
          """.trimMargin(), 0)
      // source_id can name either a call or a message, with source_type telling which. For that
      // reason it has no foreign key, and transcripts stay after their source is deleted.
      driver.execute(null, """
          |CREATE TABLE transcript_refs (
          |    transcript_id TEXT NOT NULL PRIMARY KEY,
          |    source_id TEXT NOT NULL, -- call_id or message_id
          |    source_type TEXT NOT NULL, -- 'call' or 'message'
          |    language INTEGER NOT NULL, -- LanguageCode enum ordinal
          |    full_text TEXT NOT NULL,
          |    diarization_speakers TEXT NOT NULL DEFAULT '[]', -- JSON array of speaker IDs
          |    diarization_segments TEXT NOT NULL DEFAULT '[]', -- JSON array of SpeakerSegment
          |    created_at INTEGER NOT NULL,
          |    engine TEXT NOT NULL,
          |    editable INTEGER NOT NULL DEFAULT 1
          |)
          """.trimMargin(), 0)
      // Segments are keyed within their transcript and are removed when the transcript row is
      // deleted.
      driver.execute(null, """
          |CREATE TABLE transcript_segments (
          |    transcript_id TEXT NOT NULL REFERENCES transcript_refs(transcript_id) ON DELETE CASCADE,
          |    segment_id TEXT NOT NULL,
          |    start_ms INTEGER NOT NULL,
          |    end_ms INTEGER NOT NULL,
          |    speaker_id TEXT,
          |    speaker_name TEXT,
          |    text TEXT NOT NULL,
          |    confidence REAL NOT NULL,
          |    language INTEGER NOT NULL, -- LanguageCode enum ordinal
          |    PRIMARY KEY(transcript_id, segment_id)
          |)
          """.trimMargin(), 0)
      // Has no foreign keys; source_ids keeps its references as a JSON array, so the database does
      // not check them.
      driver.execute(null, """
          |CREATE TABLE summary_refs (
          |    summary_id TEXT NOT NULL PRIMARY KEY,
          |    source_ids TEXT NOT NULL DEFAULT '[]', -- JSON array of source IDs
          |    content TEXT NOT NULL,
          |    confidence REAL NOT NULL,
          |    model_version TEXT NOT NULL,
          |    mode INTEGER NOT NULL, -- CognitiveMode enum ordinal
          |    created_at INTEGER NOT NULL,
          |    origin INTEGER NOT NULL -- ContentOriginType enum ordinal
          |)
          """.trimMargin(), 0)
      // There is one row per device and conversation pair. Deleting either side cascades.
      driver.execute(null, """
          |CREATE TABLE sync_states (
          |    device_id TEXT NOT NULL REFERENCES devices(device_id) ON DELETE CASCADE,
          |    conversation_id TEXT NOT NULL REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    merkle_root BLOB NOT NULL,
          |    vector_clock TEXT NOT NULL DEFAULT '{}', -- JSON Map<DeviceId, Long>
          |    last_synced_at INTEGER NOT NULL,
          |    pending_operations TEXT NOT NULL DEFAULT '[]', -- JSON array of SyncOperation
          |    PRIMARY KEY(device_id, conversation_id)
          |)
          """.trimMargin(), 0)
      // Operations stand alone with no foreign keys. acknowledged_by starts as an empty JSON
      // array.
      driver.execute(null, """
          |CREATE TABLE sync_operations (
          |    operation_id TEXT NOT NULL PRIMARY KEY,
          |    type INTEGER NOT NULL, -- SyncOpType enum ordinal
          |    target_id TEXT NOT NULL,
          |    payload BLOB,
          |    timestamp INTEGER NOT NULL,
          |    acknowledged_by TEXT NOT NULL DEFAULT '[]' -- JSON array of DeviceIds
          |)
          """.trimMargin(), 0)
      // Rows with record_type 'LEGAL' carry legal_document_key, which points at
      // legal_document_versions. That table is created just after this one, which SQLite allows
      // because references are only checked when rows change.
      driver.execute(null, """
          |CREATE TABLE consent_records (
          |    consent_id TEXT NOT NULL PRIMARY KEY,
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    capability TEXT NOT NULL,
          |    mode INTEGER NOT NULL, -- CognitiveMode enum ordinal
          |    data_categories TEXT NOT NULL DEFAULT '[]', -- JSON Set<String>
          |    granted_at INTEGER NOT NULL,
          |    revoked_at INTEGER,
          |    policy_version INTEGER NOT NULL DEFAULT 1,
          |    record_type TEXT NOT NULL DEFAULT 'CAPABILITY' CHECK(record_type IN ('CAPABILITY','LEGAL')),
          |    legal_document_key TEXT REFERENCES legal_document_versions(document_key),
          |    legal_action TEXT,
          |    application_version TEXT
          |)
          """.trimMargin(), 0)
      // Each (document_id, revision, locale) and each (document_id, version, locale) may appear
      // only once. document_key is what consent_records refer to.
      driver.execute(null, """
          |CREATE TABLE legal_document_versions (
          |    document_key TEXT NOT NULL PRIMARY KEY,
          |    document_id TEXT NOT NULL,
          |    revision INTEGER NOT NULL,
          |    version TEXT NOT NULL,
          |    effective_on TEXT NOT NULL,
          |    public_url TEXT NOT NULL,
          |    locale TEXT NOT NULL,
          |    explicit_acceptance_required INTEGER NOT NULL,
          |    acknowledgement_required INTEGER NOT NULL,
          |    minimum_revision INTEGER NOT NULL,
          |    UNIQUE(document_id, revision, locale),
          |    UNIQUE(document_id, version, locale)
          |)
          """.trimMargin(), 0)
      // Keyed by user and device, and the composite foreign key requires the device to belong to
      // that user. otp_verified_at is the only required timestamp; the later steps stay NULL until
      // they are done.
      driver.execute(null, """
          |CREATE TABLE onboarding_progress (
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    device_id TEXT NOT NULL REFERENCES devices(device_id) ON DELETE CASCADE,
          |    otp_verified_at INTEGER NOT NULL,
          |    profile_completed_at INTEGER,
          |    setup_choice TEXT,
          |    setup_completed_at INTEGER,
          |    completed_at INTEGER,
          |    PRIMARY KEY(user_id, device_id),
          |    FOREIGN KEY(device_id, user_id) REFERENCES devices(device_id, user_id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // device_id has no ON DELETE action. While enforcement is on, a device that made a backup
      // cannot be deleted until that backup row is removed.
      driver.execute(null, """
          |CREATE TABLE backup_metadata (
          |    backup_id TEXT NOT NULL PRIMARY KEY,
          |    created_at INTEGER NOT NULL,
          |    device_id TEXT NOT NULL REFERENCES devices(device_id),
          |    size_bytes INTEGER NOT NULL,
          |    version INTEGER NOT NULL DEFAULT 1
          |)
          """.trimMargin(), 0)
      // Files are keyed by path within a backup and cascade with the backup's metadata row.
      driver.execute(null, """
          |CREATE TABLE backup_files (
          |    backup_id TEXT NOT NULL REFERENCES backup_metadata(backup_id) ON DELETE CASCADE,
          |    path TEXT NOT NULL,
          |    size INTEGER NOT NULL,
          |    sha256 BLOB NOT NULL,
          |    PRIMARY KEY(backup_id, path)
          |)
          """.trimMargin(), 0)
      // At most one blob reference per backup, and blob_ref is UNIQUE, so two backups cannot point
      // at the same blob.
      driver.execute(null, """
          |CREATE TABLE backup_blob_refs (
          |    backup_id TEXT NOT NULL PRIMARY KEY REFERENCES backup_metadata(backup_id) ON DELETE CASCADE,
          |    blob_ref TEXT NOT NULL UNIQUE
          |)
          """.trimMargin(), 0)
      // created_by and owner_user_id have no ON DELETE action. While enforcement is on, the
      // creating device and the owning user cannot be deleted while the community exists.
      driver.execute(null, """
          |CREATE TABLE communities (
          |    community_id TEXT NOT NULL PRIMARY KEY,
          |    name TEXT NOT NULL,
          |    description TEXT,
          |    avatar_uri TEXT,
          |    created_at INTEGER NOT NULL,
          |    updated_at INTEGER NOT NULL,
          |    created_by TEXT NOT NULL REFERENCES devices(device_id),
          |    owner_user_id TEXT NOT NULL REFERENCES users(user_id)
          |)
          """.trimMargin(), 0)
      // A member added without a role gets 2, which the listed mapping marks as MODERATOR.
      driver.execute(null, """
          |CREATE TABLE community_members (
          |    community_id TEXT NOT NULL REFERENCES communities(community_id) ON DELETE CASCADE,
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    role INTEGER NOT NULL DEFAULT 2, -- 0=OWNER, 1=ADMIN, 2=MODERATOR, 3=MEMBER
          |    joined_at INTEGER NOT NULL,
          |    invited_by TEXT REFERENCES devices(device_id),
          |    PRIMARY KEY(community_id, user_id)
          |)
          """.trimMargin(), 0)
      // subgroup_id is a conversation id. Deleting either the community or that conversation
      // removes the link.
      driver.execute(null, """
          |CREATE TABLE community_subgroups (
          |    community_id TEXT NOT NULL REFERENCES communities(community_id) ON DELETE CASCADE,
          |    subgroup_id TEXT NOT NULL REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    visibility INTEGER NOT NULL DEFAULT 0, -- 0=PUBLIC, 1=PRIVATE
          |    PRIMARY KEY(community_id, subgroup_id)
          |)
          """.trimMargin(), 0)
      // Deleting the conversation deletes the reminder, but deleting the source message only
      // clears source_message_id, so the reminder stays.
      driver.execute(null, """
          |CREATE TABLE reminders (
          |    reminder_id TEXT NOT NULL PRIMARY KEY,
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    conversation_id TEXT REFERENCES conversations(conversation_id) ON DELETE CASCADE,
          |    source_message_id TEXT REFERENCES messages(message_id) ON DELETE SET NULL,
          |    content TEXT NOT NULL,
          |    due_at INTEGER,
          |    created_at INTEGER NOT NULL,
          |    completed_at INTEGER,
          |    status INTEGER NOT NULL DEFAULT 0 -- 0=PENDING, 1=COMPLETED, 2=DISMISSED
          |)
          """.trimMargin(), 0)
      // is_current is kept to one per user by the enforce_single_current_photo triggers below, and
      // the partial index idx_profile_photos_user_current covers only those rows.
      driver.execute(null, """
          |CREATE TABLE profile_photos (
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    photo_id TEXT NOT NULL,
          |    attachment_id TEXT NOT NULL,
          |    mime_type TEXT NOT NULL,
          |    size_bytes INTEGER NOT NULL,
          |    sha256 TEXT NOT NULL,
          |    uploaded_at INTEGER NOT NULL,
          |    is_current INTEGER NOT NULL DEFAULT 1,
          |    PRIMARY KEY(user_id, photo_id),
          |    FOREIGN KEY(user_id) REFERENCES users(user_id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // performed_at is part of the key, so the same photo can have many actions, but two actions
      // on it in the same millisecond conflict.
      driver.execute(null, """
          |CREATE TABLE profile_photo_history (
          |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    photo_id TEXT NOT NULL,
          |    attachment_id TEXT NOT NULL,
          |    action TEXT NOT NULL, -- 'upload', 'replace', 'remove'
          |    performed_at INTEGER NOT NULL,
          |    PRIMARY KEY(user_id, photo_id, performed_at),
          |    FOREIGN KEY(user_id) REFERENCES users(user_id) ON DELETE CASCADE
          |)
          """.trimMargin(), 0)
      // At most one row per user. Any column not given at insert takes the defaults shown, for
      // example visibility 0 and read receipts on.
      driver.execute(null, """
          |CREATE TABLE privacy_settings (
          |    user_id TEXT NOT NULL PRIMARY KEY REFERENCES users(user_id) ON DELETE CASCADE,
          |    last_seen_visibility INTEGER NOT NULL DEFAULT 0, -- 0=EVERYONE, 1=CONTACTS, 2=NOBODY
          |    read_receipts_enabled INTEGER NOT NULL DEFAULT 1,
          |    profile_photo_visibility INTEGER NOT NULL DEFAULT 0,
          |    about_visibility INTEGER NOT NULL DEFAULT 0,
          |    groups_visibility INTEGER NOT NULL DEFAULT 0,
          |    disappearing_messages_default INTEGER, -- seconds, null=off
          |    fingerprint_lock_enabled INTEGER NOT NULL DEFAULT 0,
          |    two_step_verification_enabled INTEGER NOT NULL DEFAULT 0
          |)
          """.trimMargin(), 0)
      // The key is directional: A blocking B and B blocking A are two separate rows.
      driver.execute(null, """
          |CREATE TABLE blocked_users (
          |    blocker_user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    blocked_user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    blocked_at INTEGER NOT NULL,
          |    PRIMARY KEY(blocker_user_id, blocked_user_id)
          |)
          """.trimMargin(), 0)
      // reported_at is part of the key, so the same reporter can report the same user again at a
      // later time.
      driver.execute(null, """
          |CREATE TABLE reported_users (
          |    reporter_user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    reported_user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
          |    reason TEXT NOT NULL,
          |    reported_at INTEGER NOT NULL,
          |    status INTEGER NOT NULL DEFAULT 0, -- 0=PENDING, 1=REVIEWED, 2=ACTION_TAKEN
          |    PRIMARY KEY(reporter_user_id, reported_user_id, reported_at)
          |)
          """.trimMargin(), 0)
      // Indexes follow the tables because CREATE INDEX needs its table to exist already.
      driver.execute(null, "CREATE INDEX idx_users_username ON users(username)", 0)
      driver.execute(null, "CREATE INDEX idx_users_phone_hash ON users(phone_number_hash)", 0)
      driver.execute(null, "CREATE INDEX idx_devices_user_id ON devices(user_id)", 0)
      driver.execute(null, "CREATE INDEX idx_devices_status ON devices(status)", 0)
      // The composite foreign keys on devices(device_id, user_id) need this unique index as their
      // parent key. device_id alone is already the primary key, so no two rows can collide on the
      // pair.
      driver.execute(null, "CREATE UNIQUE INDEX idx_devices_id_user ON devices(device_id, user_id)", 0)
      driver.execute(null, "CREATE INDEX idx_contacts_owner ON contacts(owner_user_id)", 0)
      driver.execute(null, "CREATE INDEX idx_contacts_contact_user ON contacts(contact_user_id)", 0)
      driver.execute(null, "CREATE INDEX idx_contacts_phone_hash ON contacts(phone_hash)", 0)
      driver.execute(null, "CREATE INDEX idx_contacts_blocked ON contacts(blocked)", 0)
      // DESC order matches listing conversations newest first. idx_conversations_pinned then
      // orders pinned rows ahead of unpinned ones, and by recency within each group.
      driver.execute(null, "CREATE INDEX idx_conversations_updated_at ON conversations(updated_at DESC)", 0)
      driver.execute(null, "CREATE INDEX idx_conversations_pinned ON conversations(pinned DESC, updated_at DESC)", 0)
      driver.execute(null, "CREATE INDEX idx_conversations_archived ON conversations(archived)", 0)
      driver.execute(null, "CREATE INDEX idx_participants_user_id ON conversation_participants(user_id)", 0)
      // Orders each conversation's messages newest first, which serves paging through one
      // conversation without scanning the others.
      driver.execute(null, "CREATE INDEX idx_messages_conversation ON messages(conversation_id, sent_at DESC)", 0)
      driver.execute(null, "CREATE INDEX idx_messages_sender ON messages(sender_device_id)", 0)
      driver.execute(null, "CREATE INDEX idx_messages_status ON messages(status)", 0)
      driver.execute(null, "CREATE INDEX idx_messages_synced ON messages(synced)", 0)
      driver.execute(null, "CREATE INDEX idx_messages_reply_to ON messages(reply_to)", 0)
      driver.execute(null, "CREATE INDEX idx_messages_deleted ON messages(deleted_at)", 0)
      // Lets search results be narrowed to one conversation without a full scan of messages_fts.
      driver.execute(null, "CREATE INDEX idx_messages_fts_conversation ON messages_fts(conversation_id)", 0)
      // Copies the cached plaintext into messages_fts when a message is inserted. The WHERE clause
      // skips rows whose plaintext_cache_content is NULL, because messages_fts.content is NOT
      // NULL.
      driver.execute(null, """
          |CREATE TRIGGER messages_ai AFTER INSERT ON messages BEGIN
          |    INSERT INTO messages_fts(message_id, conversation_id, content)
          |    SELECT new.message_id, new.conversation_id, new.plaintext_cache_content
          |    WHERE new.plaintext_cache_content IS NOT NULL;
          |END
          """.trimMargin(), 0)
      // Removes the search row when its message is deleted; the cascade on messages_fts.message_id
      // would do the same only while foreign key enforcement is on.
      driver.execute(null, """
          |CREATE TRIGGER messages_ad AFTER DELETE ON messages BEGIN
          |    DELETE FROM messages_fts WHERE message_id = old.message_id;
          |END
          """.trimMargin(), 0)
      // Fires on an update to any column: it deletes the old search row and inserts a new one. For
      // example, setting plaintext_cache_content to NULL leaves no search row, and any change
      // while the text is present rewrites the same row.
      driver.execute(null, """
          |CREATE TRIGGER messages_au AFTER UPDATE ON messages BEGIN
          |    DELETE FROM messages_fts WHERE message_id = old.message_id;
          |    INSERT INTO messages_fts(message_id, conversation_id, content)
          |    SELECT new.message_id, new.conversation_id, new.plaintext_cache_content
          |    WHERE new.plaintext_cache_content IS NOT NULL;
          |END
          """.trimMargin(), 0)
      // Supports finding a conversation's media, a message's media, and items by upload_status.
      driver.execute(null, "CREATE INDEX idx_media_conversation ON media_refs(conversation_id)", 0)
      driver.execute(null, "CREATE INDEX idx_media_message ON media_refs(message_id)", 0)
      driver.execute(null, "CREATE INDEX idx_media_upload_status ON media_refs(upload_status)", 0)
      driver.execute(null, "CREATE INDEX idx_outbound_next_retry ON outbound_queue(next_retry_at)", 0)
      driver.execute(null, "CREATE INDEX idx_session_keys_conversation ON session_keys(conversation_id)", 0)
      driver.execute(null, "CREATE INDEX idx_calls_initiator ON calls(initiator_device_id)", 0)
      driver.execute(null, "CREATE INDEX idx_calls_started_at ON calls(started_at DESC)", 0)
      driver.execute(null, "CREATE INDEX idx_transcript_source ON transcript_refs(source_id, source_type)", 0)
      // A partial unique index: each user can have only one LEGAL record per document key, while
      // CAPABILITY rows are not limited. SQLite treats NULLs as distinct here, so LEGAL rows with
      // a NULL key do not collide.
      driver.execute(null, "CREATE UNIQUE INDEX idx_legal_acceptance ON consent_records(user_id, legal_document_key) WHERE record_type = 'LEGAL'", 0)
      driver.execute(null, "CREATE INDEX idx_consent_user ON consent_records(user_id)", 0)
      driver.execute(null, "CREATE INDEX idx_consent_capability ON consent_records(capability)", 0)
      driver.execute(null, "CREATE INDEX idx_community_members_user ON community_members(user_id)", 0)
      driver.execute(null, "CREATE INDEX idx_reminders_user_due ON reminders(user_id, due_at)", 0)
      // Only rows with is_current = 1 are indexed, which keeps this index to about one entry per
      // user.
      driver.execute(null, "CREATE INDEX idx_profile_photos_user_current ON profile_photos(user_id) WHERE is_current = 1", 0)
      driver.execute(null, "CREATE INDEX idx_profile_photos_attachment ON profile_photos(attachment_id)", 0)
      driver.execute(null, "CREATE INDEX idx_profile_photo_history_user ON profile_photo_history(user_id)", 0)
      // Runs before the new row is written. If the new row is current, every other photo of the
      // same user is set to is_current = 0. Example: A is current and B is inserted with
      // is_current = 1, so A becomes 0 and only B remains current. Inserting B with is_current = 0
      // changes nothing.
      driver.execute(null, """
          |CREATE TRIGGER enforce_single_current_photo_insert
          |    BEFORE INSERT ON profile_photos
          |    FOR EACH ROW
          |BEGIN
          |    UPDATE profile_photos SET is_current = 0 WHERE user_id = new.user_id AND photo_id != new.photo_id AND new.is_current = 1;
          |END
          """.trimMargin(), 0)
      // Same rule for updates; photo_id != new.photo_id keeps the row being updated out of the
      // clear. With SQLite's default of recursive triggers off, the inner UPDATE does not fire
      // this trigger again.
      driver.execute(null, """
          |CREATE TRIGGER enforce_single_current_photo_update
          |    BEFORE UPDATE ON profile_photos
          |    FOR EACH ROW
          |BEGIN
          |    UPDATE profile_photos SET is_current = 0 WHERE user_id = new.user_id AND photo_id != new.photo_id AND new.is_current = 1;
          |END
          """.trimMargin(), 0)
      // Every insert moves the conversation's updated_at to the new message's sent_at and makes it
      // last_message_id. The most recently inserted message wins, whatever its sent_at.
      driver.execute(null, """
          |CREATE TRIGGER update_conversation_timestamp
          |AFTER INSERT ON messages
          |BEGIN
          |    UPDATE conversations
          |    SET updated_at = new.sent_at,
          |        last_message_id = new.message_id
          |    WHERE conversation_id = new.conversation_id;
          |END
          """.trimMargin(), 0)
      // Fires only when edit_revision rises. Setting it to the same or a lower value does not
      // touch the conversation. updated_at is set to the message's sent_at, not the time of the
      // edit.
      driver.execute(null, """
          |CREATE TRIGGER update_message_edit
          |AFTER UPDATE OF edit_revision ON messages
          |WHEN new.edit_revision > old.edit_revision
          |BEGIN
          |    UPDATE conversations SET updated_at = new.sent_at WHERE conversation_id = new.conversation_id;
          |END
          """.trimMargin(), 0)
    }

    // Each block is guarded by oldVersion <= N and newVersion > N and runs in ascending order. For
    // example, oldVersion 3 with newVersion 7 skips the first two blocks and runs the blocks for
    // 3, 4, 5 and 6. oldVersion 7 runs none.
    public override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int,
    ) {
      // Replaces messages_ai and messages_au with the bodies used in create. DROP TRIGGER has no
      // IF EXISTS, so this step expects both triggers to be present in a version-1 database.
      if (oldVersion <= 1 && newVersion > 1) {
        // The triggers are dropped first because CREATE TRIGGER fails when a trigger with the same
        // name already exists.
        driver.execute(null, "DROP TRIGGER messages_ai", 0)
        driver.execute(null, "DROP TRIGGER messages_au", 0)
        // Same body as the create path, so upgraded and fresh databases index cached plaintext the
        // same way.
        driver.execute(null, """
            |CREATE TRIGGER messages_ai AFTER INSERT ON messages BEGIN
            |    INSERT INTO messages_fts(message_id, conversation_id, content)
            |    SELECT new.message_id, new.conversation_id, new.plaintext_cache_content
            |    WHERE new.plaintext_cache_content IS NOT NULL;
            |END
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TRIGGER messages_au AFTER UPDATE ON messages BEGIN
            |    DELETE FROM messages_fts WHERE message_id = old.message_id;
            |    INSERT INTO messages_fts(message_id, conversation_id, content)
            |    SELECT new.message_id, new.conversation_id, new.plaintext_cache_content
            |    WHERE new.plaintext_cache_content IS NOT NULL;
            |END
            """.trimMargin(), 0)
      }
      // Brings a version-2 database to the composite-key layout: the unique index, participant
      // positions, per-device participant lists, a rebuilt call_participants, and two new
      // reference tables.
      if (oldVersion <= 2 && newVersion > 2) {
        // Made first so that the tables created next, which use devices(device_id, user_id) as a
        // parent key, have a unique index to refer to. Existing pairs cannot collide because
        // device_id is already unique.
        driver.execute(null, "CREATE UNIQUE INDEX idx_devices_id_user ON devices(device_id, user_id)", 0)

        // ADD COLUMN with a constant default gives every existing participant row position 0.
        driver.execute(null, "ALTER TABLE conversation_participants ADD COLUMN position INTEGER NOT NULL DEFAULT 0", 0)

        // Matches the table made in create; it starts empty.
        driver.execute(null, """
            |CREATE TABLE conversation_participant_devices (
            |    conversation_id TEXT NOT NULL,
            |    user_id TEXT NOT NULL,
            |    device_id TEXT NOT NULL,
            |    position INTEGER NOT NULL,
            |    PRIMARY KEY(conversation_id, user_id, device_id),
            |    FOREIGN KEY(conversation_id, user_id) REFERENCES conversation_participants(conversation_id, user_id) ON DELETE CASCADE,
            |    FOREIGN KEY(device_id, user_id) REFERENCES devices(device_id, user_id) ON DELETE CASCADE
            |)
            """.trimMargin(), 0)

        // SQLite ALTER TABLE cannot add a table-level foreign key, so the table is rebuilt: make
        // the new shape, copy the rows, drop the old table, rename the new one.
        driver.execute(null, """
            |CREATE TABLE call_participants_next (
            |    call_id TEXT NOT NULL REFERENCES calls(call_id) ON DELETE CASCADE,
            |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
            |    device_id TEXT NOT NULL REFERENCES devices(device_id),
            |    joined_at INTEGER,
            |    left_at INTEGER,
            |    role INTEGER NOT NULL DEFAULT 1,
            |    media_state INTEGER NOT NULL DEFAULT 0,
            |    position INTEGER NOT NULL DEFAULT 0,
            |    PRIMARY KEY(call_id, user_id, device_id),
            |    FOREIGN KEY(device_id, user_id) REFERENCES devices(device_id, user_id)
            |)
            """.trimMargin(), 0)
        // position is left out of the column list, so each copied row takes DEFAULT 0. Rows whose
        // (device_id, user_id) pair has no match in devices are still copied, because foreign keys
        // are not checked by this statement unless enforcement is on.
        driver.execute(null, """
            |INSERT INTO call_participants_next(call_id,user_id,device_id,joined_at,left_at,role,media_state)
            |SELECT call_id,user_id,device_id,joined_at,left_at,role,media_state FROM call_participants
            """.trimMargin(), 0)
        // The drop must come after the copy; done the other way round, the rows would be lost.
        driver.execute(null, "DROP TABLE call_participants", 0)
        // After the rename the table has the name the queries use, with the composite foreign key
        // and the position column.
        driver.execute(null, "ALTER TABLE call_participants_next RENAME TO call_participants", 0)

        // The next two tables are new in this step and start empty; they match the definitions in
        // create.
        driver.execute(null, """
            |CREATE TABLE call_reference_storage (
            |    call_id TEXT NOT NULL PRIMARY KEY REFERENCES calls(call_id) ON DELETE CASCADE,
            |    storage_key TEXT NOT NULL UNIQUE
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE backup_blob_refs (
            |    backup_id TEXT NOT NULL PRIMARY KEY REFERENCES backup_metadata(backup_id) ON DELETE CASCADE,
            |    blob_ref TEXT NOT NULL UNIQUE
            |)
            """.trimMargin(), 0)
      }
      // Adds the protected key reference table, which starts empty.
      if (oldVersion <= 3 && newVersion > 3) {
        driver.execute(null, """
            |CREATE TABLE protected_key_refs (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    kind TEXT NOT NULL CHECK(kind IN ('session', 'sender-key')),
            |    context_id TEXT NOT NULL,
            |    sender_device_id TEXT NOT NULL,
            |    initialized INTEGER NOT NULL DEFAULT 0 CHECK(initialized IN (0, 1)),
            |    UNIQUE(kind, context_id, sender_device_id)
            |)
            """.trimMargin(), 0)
      }
      // Adds the identity reference table and the message expiry table, both empty to begin with.
      if (oldVersion <= 4 && newVersion > 4) {
        driver.execute(null, """
            |CREATE TABLE protected_identity_refs (
            |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
            |    purpose TEXT NOT NULL UNIQUE,
            |    generation INTEGER NOT NULL DEFAULT 1,
            |    status TEXT NOT NULL DEFAULT 'LIVE' CHECK(status IN ('LIVE', 'WIPED'))
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE message_expiry (
            |    message_id TEXT NOT NULL PRIMARY KEY,
            |    peer_device_id TEXT NOT NULL,
            |    expires_at INTEGER NOT NULL,
            |    expired_at INTEGER
            |)
            """.trimMargin(), 0)
      }
      // Adds the retention job and restore progress tables; restore_progress can then hold its
      // single id = 1 row.
      if (oldVersion <= 5 && newVersion > 5) {
        driver.execute(null, """
            |CREATE TABLE retention_jobs (
            |    kind TEXT NOT NULL,
            |    reference TEXT NOT NULL,
            |    PRIMARY KEY(kind, reference)
            |)
            """.trimMargin(), 0)
        driver.execute(null, """
            |CREATE TABLE restore_progress (
            |    id INTEGER NOT NULL PRIMARY KEY CHECK(id = 1),
            |    reference TEXT NOT NULL,
            |    sql_complete INTEGER NOT NULL DEFAULT 0
            |)
            """.trimMargin(), 0)
      }
      // Appends four settings columns to users, adds the legal document tables and consent
      // columns, and creates onboarding_progress.
      if (oldVersion <= 6 && newVersion > 6) {
        // Each ADD COLUMN places the column at the end of the table, and existing users get the
        // default shown. Here contact discovery starts off and call notifications start on.
        driver.execute(null, "ALTER TABLE users ADD COLUMN settings_contact_discovery_enabled INTEGER NOT NULL DEFAULT 0", 0)
        driver.execute(null, "ALTER TABLE users ADD COLUMN settings_call_notifications_enabled INTEGER NOT NULL DEFAULT 1", 0)
        driver.execute(null, "ALTER TABLE users ADD COLUMN settings_backup_enabled INTEGER NOT NULL DEFAULT 0", 0)
        driver.execute(null, "ALTER TABLE users ADD COLUMN settings_reduced_motion INTEGER NOT NULL DEFAULT 0", 0)
        // Made before the consent_records columns that refer to it, so legal_document_key has a
        // parent table when it is added.
        driver.execute(null, """
            |CREATE TABLE legal_document_versions (
            |    document_key TEXT NOT NULL PRIMARY KEY,
            |    document_id TEXT NOT NULL,
            |    revision INTEGER NOT NULL,
            |    version TEXT NOT NULL,
            |    effective_on TEXT NOT NULL,
            |    public_url TEXT NOT NULL,
            |    locale TEXT NOT NULL,
            |    explicit_acceptance_required INTEGER NOT NULL,
            |    acknowledgement_required INTEGER NOT NULL,
            |    minimum_revision INTEGER NOT NULL,
            |    UNIQUE(document_id, revision, locale),
            |    UNIQUE(document_id, version, locale)
            |)
            """.trimMargin(), 0)
        // Existing consent rows get record_type 'CAPABILITY' from the default, so none of them
        // fall under the partial unique index made below.
        driver.execute(null, "ALTER TABLE consent_records ADD COLUMN record_type TEXT NOT NULL DEFAULT 'CAPABILITY' CHECK(record_type IN ('CAPABILITY','LEGAL'))", 0)
        // The added column starts NULL for every existing row. SQLite permits a REFERENCES clause
        // on ADD COLUMN only when the default is NULL, which this one is.
        driver.execute(null, "ALTER TABLE consent_records ADD COLUMN legal_document_key TEXT REFERENCES legal_document_versions(document_key)", 0)
        driver.execute(null, "ALTER TABLE consent_records ADD COLUMN legal_action TEXT", 0)
        driver.execute(null, "ALTER TABLE consent_records ADD COLUMN application_version TEXT", 0)
        // Made after record_type and legal_document_key exist because the index reads both. No
        // existing row is LEGAL, so no duplicates can block it.
        driver.execute(null, "CREATE UNIQUE INDEX idx_legal_acceptance ON consent_records(user_id, legal_document_key) WHERE record_type = 'LEGAL'", 0)
        // Matches the create path. It relies on idx_devices_id_user from the version-3 step for
        // its (device_id, user_id) parent key.
        driver.execute(null, """
            |CREATE TABLE onboarding_progress (
            |    user_id TEXT NOT NULL REFERENCES users(user_id) ON DELETE CASCADE,
            |    device_id TEXT NOT NULL REFERENCES devices(device_id) ON DELETE CASCADE,
            |    otp_verified_at INTEGER NOT NULL,
            |    profile_completed_at INTEGER,
            |    setup_choice TEXT,
            |    setup_completed_at INTEGER,
            |    completed_at INTEGER,
            |    PRIMARY KEY(user_id, device_id),
            |    FOREIGN KEY(device_id, user_id) REFERENCES devices(device_id, user_id) ON DELETE CASCADE
            |)
            """.trimMargin(), 0)
      }
    }
  }
}
