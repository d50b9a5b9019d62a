/*
 * Declares the typed query surface for a local SQLite store that holds conversations, messages,
 * contacts, devices, calls, media, key material, consent, onboarding, sync state, backups and
 * retention work. Each read returns a SQLDelight Query that runs its statement only when it is
 * executed. Most reads come in two forms: one passes every selected column, in order, to a
 * caller's mapper, and the other returns the default row type. Writes return Unit, so a caller
 * that needs a key or state a write produced reads it back with the matching select. Because the
 * interface extends Transacter, several calls can run inside one transaction and commit or roll
 * back together.
 */
package com.daldato.shared.data.db

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter

/**
 * Transacter supplies transaction and transactionWithResult, which run a block atomically. A read
 * whose result feeds a later write, or a delete followed by re-inserts, belongs inside one such
 * block so that no other writer can change the rows in between.
 */
public interface SaatvaDatabaseQueries : Transacter {
  /**
   * The mapper receives the sixteen selected columns by position, so its parameters must follow
   * this list exactly. T is bounded by Any, so the mapper cannot return null. Columns such as
   * pinned, archived and the settings switches arrive as Long, not Boolean, and the caller decides
   * how to read them.
   */
  public fun <T : Any> selectAllConversations(mapper: (
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long,
  ) -> T): Query<T>

  /**
   * Returns the same sixteen columns packed into Conversations. A caller that wants another shape
   * uses the mapper overload above instead of converting these rows afterwards.
   */
  public fun selectAllConversations(): Query<Conversations>

  /**
   * Bound to a single conversation_id. Reading it with executeAsOneOrNull gives null when no row
   * matches, while executeAsOne throws in that case. Both throw if the statement yields more than
   * one row.
   */
  public fun <T : Any> selectConversationById(conversation_id: String, mapper: (
      conversation_id: String,
      type: Long,
      title: String?,
      avatar_uri: String?,
      created_at: Long,
      updated_at: Long,
      created_by: String,
      last_message_id: String?,
      unread_count: Long,
      pinned: Long,
      archived: Long,
      draft: String?,
      settings_disappearing_timer_seconds: Long?,
      settings_mute_until: Long?,
      settings_notifications_enabled: Long,
      settings_save_media_to_gallery: Long,
    ) -> T): Query<T>

  public fun selectConversationById(conversation_id: String): Query<Conversations>

  /**
   * Exposes the same sixteen columns, in the same order, as selectAllConversations. A mapper
   * written for one of these conversation reads therefore fits the others.
   */
  public fun <T : Any> selectPinnedConversations(mapper: (
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long,
  ) -> T): Query<T>

  public fun selectPinnedConversations(): Query<Conversations>

  /**
   * Uses the same column list as the pinned and all-conversation reads, so the Conversations row
   * type and any shared mapper serve all of them.
   */
  public fun <T : Any> selectArchivedConversations(mapper: (
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long,
  ) -> T): Query<T>

  public fun selectArchivedConversations(): Query<Conversations>

  /**
   * The mapper receives twenty-two columns. envelope is raw bytes. reactions and the four
   * metadata_* columns are non-null Strings, so any structure inside them is encoded and decoded
   * outside this interface. plaintext_cache_*, reply_to and the deletion fields are nullable, so
   * the mapper must accept null for each of them.
   */
  public fun <T : Any> selectMessagesByConversation(conversation_id: String, mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ) -> T): Query<T>

  public fun selectMessagesByConversation(conversation_id: String): Query<Messages>

  /**
   * Selects by message_id alone. For a single expected row, executeAsOneOrNull returns null on a
   * miss instead of throwing.
   */
  public fun <T : Any> selectMessageById(message_id: String, mapper: (
      message_id: String,
      conversation_id: String,
      sender_device_id: String,
      sent_at: Long,
      received_at: Long,
      envelope: ByteArray,
      plaintext_cache_content: String?,
      plaintext_cache_media_refs: String?,
      plaintext_cache_encrypted_with: String?,
      type: Long,
      status: Long,
      reply_to: String?,
      edit_revision: Long,
      disappearing_timer_seconds: Long?,
      deleted_at: Long?,
      deleted_scope: Long?,
      synced: Long,
      reactions: String,
      metadata_mentions: String,
      metadata_links: String,
      metadata_hashtags: String,
      metadata_language_hints: String,
    ) -> T): Query<T>

  public fun selectMessageById(message_id: String): Query<Messages>

  /**
   * The backticks around query do not change the parameter's name. A named argument is written
   * query = ... here and in the overload below, together with conversation_id.
   */
  public fun <T : Any> searchMessages(
    conversation_id: String,
    `query`: String,
    mapper: (
      message_id: String,
      conversation_id: String,
      sender_device_id: String,
      sent_at: Long,
      received_at: Long,
      envelope: ByteArray,
      plaintext_cache_content: String?,
      plaintext_cache_media_refs: String?,
      plaintext_cache_encrypted_with: String?,
      type: Long,
      status: Long,
      reply_to: String?,
      edit_revision: Long,
      disappearing_timer_seconds: Long?,
      deleted_at: Long?,
      deleted_scope: Long?,
      synced: Long,
      reactions: String,
      metadata_mentions: String,
      metadata_links: String,
      metadata_hashtags: String,
      metadata_language_hints: String,
    ) -> T,
  ): Query<T>

  public fun searchMessages(conversation_id: String, query: String): Query<Messages>

  /**
   * Takes no parameters. Each row read here can be marked one at a time with markMessageSynced,
   * which accepts only a message_id.
   */
  public fun <T : Any> selectUnsyncedMessages(mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  ) -> T): Query<T>

  public fun selectUnsyncedMessages(): Query<Messages>

  /**
   * Contact rows have ten columns. contact_user_id and phone_hash are both nullable, so a contact
   * can exist without either, and a mapper must handle null for each.
   */
  public fun <T : Any> selectAllContacts(mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  ) -> T): Query<T>

  public fun selectAllContacts(): Query<Contacts>

  public fun <T : Any> selectContactById(contact_id: String, mapper: (
      contact_id: String,
      owner_user_id: String,
      contact_user_id: String?,
      phone_hash: String?,
      display_name: String,
      avatar_uri: String?,
      added_at: Long,
      source: Long,
      blocked: Long,
      favorite: Long,
    ) -> T): Query<T>

  public fun selectContactById(contact_id: String): Query<Contacts>

  /**
   * The search takes one plain String, named query, and returns the same ten contact columns as
   * the other contact reads.
   */
  public fun <T : Any> searchContacts(query: String, mapper: (
      contact_id: String,
      owner_user_id: String,
      contact_user_id: String?,
      phone_hash: String?,
      display_name: String,
      avatar_uri: String?,
      added_at: Long,
      source: Long,
      blocked: Long,
      favorite: Long,
    ) -> T): Query<T>

  public fun searchContacts(query: String): Query<Contacts>

  public fun <T : Any> selectBlockedContacts(mapper: (
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  ) -> T): Query<T>

  public fun selectBlockedContacts(): Query<Contacts>

  /**
   * Yields a single Boolean column, not a row type. target is nullable, matching the nullable
   * contact_user_id. The matching write, setAccountContactBlocked, takes blocked as a Long, so the
   * value is written and read back with different Kotlin types.
   */
  public fun selectAccountContactBlock(owner: String, target: String?): Query<Boolean>

  /**
   * Device rows carry seventeen columns, seven of them permissions_* Longs. The public key fields
   * are Strings here, while session and sender key material elsewhere in this interface is
   * ByteArray.
   */
  public fun <T : Any> selectAllDevices(mapper: (
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  ) -> T): Query<T>

  public fun selectAllDevices(): Query<Devices>

  public fun <T : Any> selectDeviceById(device_id: String, mapper: (
      device_id: String,
      user_id: String,
      platform: Long,
      device_name: String,
      identity_key_public: String,
      signed_pre_key_public: String,
      pre_key_bundle: String,
      linked_at: Long,
      last_active_at: Long,
      status: Long,
      permissions_send_messages: Long,
      permissions_receive_calls: Long,
      permissions_sync_history: Long,
      permissions_manage_contacts: Long,
      permissions_manage_devices: Long,
      permissions_change_recovery: Long,
      permissions_view_audit: Long,
    ) -> T): Query<T>

  public fun selectDeviceById(device_id: String): Query<Devices>

  /**
   * Uses the same seventeen-column device shape as selectAllDevices and selectDeviceById, so one
   * mapper fits all three.
   */
  public fun <T : Any> selectActiveDevices(mapper: (
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  ) -> T): Query<T>

  public fun selectActiveDevices(): Query<Devices>

  /**
   * Call rows have sixteen columns. connected_at and ended_at are nullable, and the three quality
   * metrics are nullable Doubles, so a mapper must handle calls that never connected or never
   * ended.
   */
  public fun <T : Any> selectAllCalls(mapper: (
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
  ) -> T): Query<T>

  public fun selectAllCalls(): Query<Calls>

  public fun <T : Any> selectCallById(call_id: String, mapper: (
      call_id: String,
      type: Long,
      initiator_device_id: String,
      started_at: Long,
      connected_at: Long?,
      ended_at: Long?,
      end_reason: Long,
      recording_ref_id: String?,
      transcript_ref_id: String?,
      summary_ref_id: String?,
      metadata_ice_servers: String,
      metadata_sfu_endpoint: String?,
      metadata_e2ee_key_fingerprint: String?,
      metadata_avg_latency_ms: Double?,
      metadata_packet_loss_percent: Double?,
      metadata_jitter_ms: Double?,
    ) -> T): Query<T>

  public fun selectCallById(call_id: String): Query<Calls>

  /**
   * Returns the same sixteen call columns as selectAllCalls, in the same order.
   */
  public fun <T : Any> selectRecentCalls(mapper: (
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
  ) -> T): Query<T>

  public fun selectRecentCalls(): Query<Calls>

  /**
   * Media rows have fifteen columns. sha256 is a ByteArray here but a String in the profile photo
   * reads below, so a hash cannot pass from one table's API to the other without conversion.
   */
  public fun <T : Any> selectMediaById(media_id: String, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) -> T): Query<T>

  public fun selectMediaById(media_id: String): Query<Media_refs>

  public fun <T : Any> selectMediaByConversation(conversation_id: String, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) -> T): Query<T>

  public fun selectMediaByConversation(conversation_id: String): Query<Media_refs>

  /**
   * message_id is nullable in both the parameter and the column. A media row can therefore exist
   * with no message id, and the caller may pass null.
   */
  public fun <T : Any> selectMediaByMessage(message_id: String?, mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  ) -> T): Query<T>

  public fun selectMediaByMessage(message_id: String?): Query<Media_refs>

  /**
   * Profile photo rows have eight columns. is_current is a Long, and sha256 is a String.
   */
  public fun <T : Any> selectCurrentPhotoByUser(user_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ) -> T): Query<T>

  public fun selectCurrentPhotoByUser(user_id: String): Query<Profile_photos>

  public fun <T : Any> selectPhotoById(
    user_id: String,
    photo_id: String,
    mapper: (
      user_id: String,
      photo_id: String,
      attachment_id: String,
      mime_type: String,
      size_bytes: Long,
      sha256: String,
      uploaded_at: Long,
      is_current: Long,
    ) -> T,
  ): Query<T>

  public fun selectPhotoById(user_id: String, photo_id: String): Query<Profile_photos>

  /**
   * Looks a photo up by owner and content hash, both Strings. The hash must be in the same string
   * form that upsertPhoto stored.
   */
  public fun <T : Any> selectPhotoByHash(
    user_id: String,
    sha256: String,
    mapper: (
      user_id: String,
      photo_id: String,
      attachment_id: String,
      mime_type: String,
      size_bytes: Long,
      sha256: String,
      uploaded_at: Long,
      is_current: Long,
    ) -> T,
  ): Query<T>

  public fun selectPhotoByHash(user_id: String, sha256: String): Query<Profile_photos>

  /**
   * Adds display_name to the eight profile photo columns. Because of that extra column, its
   * default row type is SelectCurrentPhotoByUserWithDetails, not Profile_photos.
   */
  public fun <T : Any> selectCurrentPhotoByUserWithDetails(user_id: String, mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
    display_name: String,
  ) -> T): Query<T>

  public fun selectCurrentPhotoByUserWithDetails(user_id: String):
      Query<SelectCurrentPhotoByUserWithDetails>

  /**
   * Keyed by the device_id and conversation_id pair. merkle_root comes back as bytes, while
   * vector_clock and pending_operations are Strings the caller interprets. upsertSyncState writes
   * the same six fields in the same order.
   */
  public fun <T : Any> selectSyncState(device_id: String, conversation_id: String, mapper: (
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    last_synced_at: Long,
    pending_operations: String,
  ) -> T): Query<T>

  public fun selectSyncState(device_id: String, conversation_id: String): Query<Sync_states>

  /**
   * The parameter is spelled deviceId, unlike the snake_case names elsewhere, and named arguments
   * must use that spelling. payload is nullable, so an operation can carry no body.
   */
  public fun <T : Any> selectPendingSyncOperations(deviceId: String, mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T>

  public fun selectPendingSyncOperations(deviceId: String): Query<Sync_operations>

  /**
   * Takes no arguments and returns the five outbound queue columns. attempts and next_retry_at are
   * the same two values that updateOutboundQueueAttempts rewrites.
   */
  public fun <T : Any> selectPendingOutboundQueueItems(mapper: (
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) -> T): Query<T>

  public fun selectPendingOutboundQueueItems(): Query<Outbound_queue>

  /**
   * Returns only the key_material column as a ByteArray for the given purpose. It has no mapper
   * overload because the result is a single column.
   */
  public fun selectIdentityKey(purpose: String): Query<ByteArray>

  /**
   * The mapper receives both the sender_device_id column and a separate sender_device_id_key
   * column, and callers must not confuse the two. All key and chain fields are ByteArray. The
   * three counters are Longs.
   */
  public fun <T : Any> selectSessionKey(conversation_id: String, sender_device_id: String, mapper: (
    conversation_id: String,
    sender_device_id: String,
    session_id: String,
    sender_device_id_key: String,
    recipient_device_id: String,
    root_key: ByteArray,
    chain_key_send: ByteArray,
    chain_key_receive: ByteArray,
    ratchet_key_pair_send_public: ByteArray,
    ratchet_key_pair_send_private: ByteArray,
    ratchet_key_pair_receive_public: ByteArray,
    ratchet_key_pair_receive_private: ByteArray,
    message_number_send: Long,
    message_number_receive: Long,
    previous_counter: Long,
  ) -> T): Query<T>

  public fun selectSessionKey(conversation_id: String, sender_device_id: String):
      Query<Session_keys>

  /**
   * Keyed by group_id and sender_device_id. The chain key and signature pair come back as bytes,
   * and key_id comes back as a Long.
   */
  public fun <T : Any> selectSenderKey(group_id: String, sender_device_id: String, mapper: (
    group_id: String,
    sender_device_id: String,
    key_id: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray,
  ) -> T): Query<T>

  public fun selectSenderKey(group_id: String, sender_device_id: String):
      Query<Group_sender_keys>

  /**
   * Consent rows have twelve columns. revoked_at, legal_document_key, legal_action and
   * application_version are nullable, so a mapper must accept null for each of them.
   */
  public fun <T : Any> selectAllConsentRecords(mapper: (
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> T): Query<T>

  public fun selectAllConsentRecords(): Query<Consent_records>

  public fun <T : Any> selectConsentRecord(capability: String, mapper: (
      consent_id: String,
      user_id: String,
      capability: String,
      mode: Long,
      data_categories: String,
      granted_at: Long,
      revoked_at: Long?,
      policy_version: Long,
      record_type: String,
      legal_document_key: String?,
      legal_action: String?,
      application_version: String?,
    ) -> T): Query<T>

  public fun selectConsentRecord(capability: String): Query<Consent_records>

  /**
   * Returns only one String column for the given consent_id, so it is read with executeAsOne or
   * executeAsOneOrNull rather than mapped into a row.
   */
  public fun selectConsentType(consent_id: String): Query<String>

  public fun <T : Any> selectLegalDocuments(mapper: (
    document_key: String,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  ) -> T): Query<T>

  public fun selectLegalDocuments(): Query<Legal_document_versions>

  /**
   * Combines consent columns with legal document columns in one row. It therefore gets its own row
   * type, SelectLegalHistory, and its mapper cannot be reused for the plain consent or document
   * reads.
   */
  public fun <T : Any> selectLegalHistory(user_id: String, mapper: (
    consent_id: String,
    user_id: String,
    granted_at: Long,
    legal_action: String?,
    application_version: String?,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  ) -> T): Query<T>

  public fun selectLegalHistory(user_id: String): Query<SelectLegalHistory>

  /**
   * Users rows have nineteen columns. The settings_* fields read here are written by
   * saveAccountSettings and saveAccountLanguage under different parameter names.
   */
  public fun <T : Any> selectAccountSettings(user_id: String, mapper: (
    user_id: String,
    phone_number_hash: String,
    username: String?,
    display_name: String,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    status: Long,
    settings_language: Long,
    settings_notifications_enabled: Long,
    settings_media_auto_download: Long,
    settings_disappearing_timer_seconds: Long?,
    settings_theme: String,
    my_thought: String?,
    profile_updated_at: Long,
    settings_contact_discovery_enabled: Long,
    settings_call_notifications_enabled: Long,
    settings_backup_enabled: Long,
    settings_reduced_motion: Long,
  ) -> T): Query<T>

  public fun selectAccountSettings(user_id: String): Query<Users>

  /**
   * otp_verified_at is the only non-null timestamp, which matches startOnboarding taking only that
   * value. The profile, setup and completion fields stay nullable until the later mark calls write
   * them.
   */
  public fun <T : Any> selectOnboarding(user_id: String, device_id: String, mapper: (
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
    profile_completed_at: Long?,
    setup_choice: String?,
    setup_completed_at: Long?,
    completed_at: Long?,
  ) -> T): Query<T>

  public fun selectOnboarding(user_id: String, device_id: String): Query<Onboarding_progress>

  /**
   * Returns the full Consent_records shape for a user. revokeSmartPreference writes revoked_at for
   * the same user_id.
   */
  public fun <T : Any> selectSmartPreference(user_id: String, mapper: (
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> T): Query<T>

  public fun selectSmartPreference(user_id: String): Query<Consent_records>

  /**
   * Selects a single backup row by id. created_at, size_bytes and version come back as Longs.
   */
  public fun <T : Any> selectBackup(backup_id: String, mapper: (
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) -> T): Query<T>

  public fun selectBackup(backup_id: String): Query<Backup_metadata>

  public fun <T : Any> selectAllBackups(mapper: (
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  ) -> T): Query<T>

  public fun selectAllBackups(): Query<Backup_metadata>

  /**
   * position is a Long for each participant. Device rows for a participant are read separately
   * with selectConversationParticipantDevices, using the same conversation_id plus the user_id.
   */
  public fun <T : Any> selectConversationParticipants(conversation_id: String, mapper: (
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long,
  ) -> T): Query<T>

  public fun selectConversationParticipants(conversation_id: String):
      Query<Conversation_participants>

  public fun <T : Any> selectConversationParticipantDevices(
    conversation_id: String,
    user_id: String,
    mapper: (
      conversation_id: String,
      user_id: String,
      device_id: String,
      position: Long,
    ) -> T,
  ): Query<T>

  public fun selectConversationParticipantDevices(conversation_id: String, user_id: String):
      Query<Conversation_participant_devices>

  /**
   * Returns a single String column for the user, with no row type or mapper.
   */
  public fun selectParticipantUser(user_id: String): Query<String>

  /**
   * Identity refs carry a Long id, a generation counter and a String status.
   * advanceIdentityGeneration and wipeIdentityRef both address a ref by purpose, not by this id.
   */
  public fun <T : Any> selectIdentityRef(purpose: String, mapper: (
    id: Long,
    purpose: String,
    generation: Long,
    status: String,
  ) -> T): Query<T>

  public fun selectIdentityRef(purpose: String): Query<Protected_identity_refs>

  public fun <T : Any> selectAllIdentityRefs(mapper: (
    id: Long,
    purpose: String,
    generation: Long,
    status: String,
  ) -> T): Query<T>

  public fun selectAllIdentityRefs(): Query<Protected_identity_refs>

  /**
   * Returns only purpose and key_material. Each purpose read here is the key that
   * deleteLegacyIdentity accepts.
   */
  public fun <T : Any> selectLegacyIdentities(mapper: (
    purpose: String,
    key_material: ByteArray,
  ) -> T): Query<T>

  public fun selectLegacyIdentities(): Query<Identity_keys>

  public fun <T : Any> selectSyncOperationById(operation_id: String, mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T>

  public fun selectSyncOperationById(operation_id: String): Query<Sync_operations>

  public fun <T : Any> selectAllSyncOperations(mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> T): Query<T>

  public fun selectAllSyncOperations(): Query<Sync_operations>

  /**
   * Expiry rows have four columns. expired_at is nullable, unlike expires_at, and
   * markMessageExpired is the call that writes it.
   */
  public fun <T : Any> selectMessageExpiry(message_id: String, mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T>

  public fun selectMessageExpiry(message_id: String): Query<Message_expiry>

  /**
   * The caller supplies the comparison time as expires_at. The result uses the same Message_expiry
   * shape as selectMessageExpiry.
   */
  public fun <T : Any> selectDueMessages(expires_at: Long, mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T>

  public fun selectDueMessages(expires_at: Long): Query<Message_expiry>

  /**
   * Privacy rows have nine columns. putPrivacy and updatePrivacy write only last_seen_visibility
   * and read_receipts_enabled, so the other columns are never set through this interface.
   */
  public fun <T : Any> selectPrivacy(user_id: String, mapper: (
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    profile_photo_visibility: Long,
    about_visibility: Long,
    groups_visibility: Long,
    disappearing_messages_default: Long?,
    fingerprint_lock_enabled: Long,
    two_step_verification_enabled: Long,
  ) -> T): Query<T>

  public fun selectPrivacy(user_id: String): Query<Privacy_settings>

  /**
   * Each row holds exactly the three fields that restoreUser takes, in the same order, so a row
   * read here can be passed straight back during a restore.
   */
  public fun <T : Any> backupUsers(mapper: (
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  ) -> T): Query<T>

  public fun backupUsers(): Query<BackupUsers>

  /**
   * Uses the same Message_expiry row type as selectMessageExpiry, so expiry rows can be carried
   * through a backup without conversion.
   */
  public fun <T : Any> backupExpiry(mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?,
  ) -> T): Query<T>

  public fun backupExpiry(): Query<Message_expiry>

  /**
   * Exposes id, reference and sql_complete. startRestore takes a reference, while
   * completeRestoreSql and finishRestore take no arguments, so they act on whichever rows their
   * statements select.
   */
  public fun <T : Any> restoreProgress(mapper: (
    id: Long,
    reference: String,
    sql_complete: Long,
  ) -> T): Query<T>

  public fun restoreProgress(): Query<Restore_progress>

  /**
   * Each row's kind and reference pair is the same key that enqueueRetention and completeRetention
   * take.
   */
  public fun <T : Any> retentionJobs(mapper: (
    kind: String,
    reference: String,
  ) -> T): Query<T>

  public fun retentionJobs(): Query<Retention_jobs>

  /**
   * Yields one Boolean for the pair. putBlock and removeBlock address the same blocker and blocked
   * pair, and executeAsOneOrNull gives null when no row matches.
   */
  public fun selectBlock(blocker_user_id: String, blocked_user_id: String): Query<Boolean>

  /**
   * ensureProtectedKeyRef returns nothing, so the id it creates or keeps is read back here using
   * the same kind, context_id and sender_device_id triple. That id is what
   * markProtectedKeyRefInitialized requires.
   */
  public fun <T : Any> selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
    mapper: (
      id: Long,
      kind: String,
      context_id: String,
      sender_device_id: String,
      initialized: Long,
    ) -> T,
  ): Query<T>

  public fun selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
  ): Query<Protected_key_refs>

  /**
   * Returns one Boolean for the pair. deleteLegacySessionKey takes the same two arguments.
   */
  public fun legacySessionKeyExists(conversation_id: String, sender_device_id: String): Query<Boolean>

  /**
   * Returns one Boolean keyed by group_id and sender_device_id, matching the arguments of
   * deleteLegacySenderKey.
   */
  public fun legacySenderKeyExists(group_id: String, sender_device_id: String): Query<Boolean>

  /**
   * joined_at and left_at are nullable. position is a Long that insertCallParticipant writes
   * explicitly for each row.
   */
  public fun <T : Any> selectCallParticipants(call_id: String, mapper: (
    call_id: String,
    user_id: String,
    device_id: String,
    joined_at: Long?,
    left_at: Long?,
    role: Long,
    media_state: Long,
    position: Long,
  ) -> T): Query<T>

  public fun selectCallParticipants(call_id: String): Query<Call_participants>

  /**
   * Returns one String for the call, which insertCallReferenceStorage writes as storage_key.
   */
  public fun selectCallReferenceStorage(call_id: String): Query<String>

  /**
   * Returns one String for the backup, which insertBackupBlobRef writes as blob_ref.
   */
  public fun selectBackupBlobRef(backup_id: String): Query<String>

  /**
   * Parameters follow the same order as the conversation select mapper, with conversation_id
   * first.
   */
  public fun insertConversation(
    conversation_id: String,
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long,
  )

  /**
   * Here conversation_id comes last rather than first, so positional calls copied from
   * insertConversation would misbind. Named arguments avoid this.
   */
  public fun updateConversation(
    type: Long,
    title: String?,
    avatar_uri: String?,
    created_at: Long,
    updated_at: Long,
    created_by: String,
    last_message_id: String?,
    unread_count: Long,
    pinned: Long,
    archived: Long,
    draft: String?,
    settings_disappearing_timer_seconds: Long?,
    settings_mute_until: Long?,
    settings_notifications_enabled: Long,
    settings_save_media_to_gallery: Long,
    conversation_id: String,
  )

  public fun deleteConversation(conversation_id: String)

  /**
   * Takes the count before the id. The two differ in type, so swapping them does not compile.
   */
  public fun updateConversationUnreadCount(unread_count: Long, conversation_id: String)

  /**
   * Both parameters are Strings, so a positional call with swapped arguments still compiles. Named
   * arguments keep draft and conversation_id apart.
   */
  public fun updateConversationDraft(draft: String?, conversation_id: String)

  /**
   * Takes no arguments, so its scope is fixed by the statement, not by any conversation id.
   */
  public fun clearConversationDrafts()

  /**
   * The twenty-two parameters match the message select mapper's order, starting with message_id.
   */
  public fun insertMessage(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  )

  /**
   * Unlike updateConversation and updateCall, message_id comes first here, so the key position
   * cannot be assumed to be the same across updates.
   */
  public fun updateMessage(
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String,
  )

  /**
   * Takes only the id, so any timestamp or scope recorded comes from the statement.
   * applyMessageTombstone is the call that accepts deleted_at and deleted_scope from the caller.
   */
  public fun deleteMessageForMe(message_id: String)

  /**
   * Same single-id signature as deleteMessageForMe. The two differ only in their statements.
   */
  public fun deleteMessageForEveryone(message_id: String)

  /**
   * status is a Long. The order is status first and then message_id, and the types differ, so a
   * swap does not compile.
   */
  public fun updateMessageStatus(status: Long, message_id: String)

  public fun updateMessageReactions(reactions: String, message_id: String)

  /**
   * Takes only message_id and no synced value, so the value written comes from the statement.
   */
  public fun markMessageSynced(message_id: String)

  /**
   * insertContact and updateContact take the same ten parameters in the same order, with
   * contact_id first.
   */
  public fun insertContact(
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  )

  public fun updateContact(
    contact_id: String,
    owner_user_id: String,
    contact_user_id: String?,
    phone_hash: String?,
    display_name: String,
    avatar_uri: String?,
    added_at: Long,
    source: Long,
    blocked: Long,
    favorite: Long,
  )

  public fun deleteContact(contact_id: String)

  /**
   * blocked is a Long here, while selectAccountContactBlock reads the result back as a Boolean.
   * target is nullable, like contact_user_id.
   */
  public fun setAccountContactBlocked(
    blocked: Long,
    owner: String,
    target: String?,
  )

  /**
   * insertDevice and updateDevice share all seventeen parameters in the same order as the device
   * select mapper.
   */
  public fun insertDevice(
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  )

  public fun updateDevice(
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    permissions_send_messages: Long,
    permissions_receive_calls: Long,
    permissions_sync_history: Long,
    permissions_manage_contacts: Long,
    permissions_manage_devices: Long,
    permissions_change_recovery: Long,
    permissions_view_audit: Long,
  )

  public fun deleteDevice(device_id: String)

  /**
   * The parameter order matches the call select mapper, with call_id first.
   */
  public fun insertCall(
    call_id: String,
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
  )

  /**
   * call_id is the last parameter here, after the fifteen value columns.
   */
  public fun updateCall(
    type: Long,
    initiator_device_id: String,
    started_at: Long,
    connected_at: Long?,
    ended_at: Long?,
    end_reason: Long,
    recording_ref_id: String?,
    transcript_ref_id: String?,
    summary_ref_id: String?,
    metadata_ice_servers: String,
    metadata_sfu_endpoint: String?,
    metadata_e2ee_key_fingerprint: String?,
    metadata_avg_latency_ms: Double?,
    metadata_packet_loss_percent: Double?,
    metadata_jitter_ms: Double?,
    call_id: String,
  )

  public fun deleteCall(call_id: String)

  /**
   * insertMedia and updateMedia take the same fifteen parameters. sha256 is a ByteArray here,
   * unlike upsertPhoto's String hash.
   */
  public fun insertMedia(
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  )

  public fun updateMedia(
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String,
  )

  public fun deleteMedia(media_id: String)

  /**
   * Writes all eight profile photo columns, including is_current. selectCurrentPhotoByUser reads
   * that same column back.
   */
  public fun upsertPhoto(
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  )

  public fun removePhoto(user_id: String, photo_id: String)

  public fun upsertSyncState(
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    last_synced_at: Long,
    pending_operations: String,
  )

  /**
   * payload is nullable, matching the Sync_operations column. acknowledged_by is a non-null String
   * from the start.
   */
  public fun insertSyncOperation(
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  )

  /**
   * Both parameters are Strings, so a positional swap still compiles. Use named arguments for
   * acknowledged_by and operation_id.
   */
  public fun acknowledgeSyncOperation(acknowledged_by: String, operation_id: String)

  /**
   * requeueOutboundQueueItem takes the same five parameters, so a row read from
   * selectPendingOutboundQueueItems can be passed back field by field.
   */
  public fun insertOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  )

  /**
   * Takes no id, so the caller does not choose which row it affects. Pairing it with a pending
   * read inside one transaction keeps both calls on the same queue state.
   */
  public fun dequeueOutboundQueueItem()

  public fun requeueOutboundQueueItem(
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  )

  public fun removeOutboundQueueItem(id: String)

  /**
   * Updates attempts and next_retry_at for one id, the two scheduling fields that
   * selectPendingOutboundQueueItems returns.
   */
  public fun updateOutboundQueueAttempts(
    attempts: Long,
    next_retry_at: Long,
    id: String,
  )

  public fun insertIdentityKey(purpose: String, key_material: ByteArray)

  /**
   * The fifteen parameters follow the selectSessionKey mapper order, including the separate
   * sender_device_id_key value.
   */
  public fun insertSessionKey(
    conversation_id: String,
    sender_device_id: String,
    session_id: String,
    sender_device_id_key: String,
    recipient_device_id: String,
    root_key: ByteArray,
    chain_key_send: ByteArray,
    chain_key_receive: ByteArray,
    ratchet_key_pair_send_public: ByteArray,
    ratchet_key_pair_send_private: ByteArray,
    ratchet_key_pair_receive_public: ByteArray,
    ratchet_key_pair_receive_private: ByteArray,
    message_number_send: Long,
    message_number_receive: Long,
    previous_counter: Long,
  )

  public fun insertSenderKey(
    group_id: String,
    sender_device_id: String,
    key_id: Long,
    chain_key: ByteArray,
    signature_key_pair_public: ByteArray,
    signature_key_pair_private: ByteArray,
  )

  /**
   * Takes only key material and no purpose, so the statement alone decides which row is written.
   */
  public fun updateMasterKey(key_material: ByteArray)

  /**
   * Takes eight of the twelve consent columns. record_type and the legal_* and application_version
   * columns are not passed, so they get whatever the statement or table supplies.
   */
  public fun upsertConsentRecord(
    consent_id: String,
    user_id: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
  )

  /**
   * The parameters are data_categories and capability, not a timestamp. Both are Strings, so use
   * named arguments.
   */
  public fun revokeConsentRecord(data_categories: String, capability: String)

  public fun insertLegalDocument(
    document_key: String,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long,
  )

  /**
   * Takes the legal fields but not mode, data_categories or policy_version. selectLegalHistory
   * later reads these rows together with document columns.
   */
  public fun insertLegalAcceptance(
    consent_id: String,
    user_id: String,
    capability: String,
    granted_at: Long,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  )

  /**
   * The parameter names, such as language and auto_download, differ from the settings_* names that
   * selectAccountSettings returns. Named arguments must use the names written here.
   */
  public fun saveAccountSettings(
    language: Long,
    theme: String,
    notifications: Long,
    auto_download: Long,
    disappearing_timer: Long?,
    discovery: Long,
    call_notifications: Long,
    backup: Long,
    reduced_motion: Long,
    user_id: String,
  )

  public fun saveAccountLanguage(settings_language: Long, user_id: String)

  /**
   * Writes display_name, language and updated_at for one user. The language column is the same one
   * that saveAccountLanguage sets alone.
   */
  public fun saveBasicIdentity(
    display_name: String,
    settings_language: Long,
    updated_at: Long,
    user_id: String,
  )

  /**
   * Writes only the user, device and otp_verified_at values. The later markOnboardingProfile,
   * markOnboardingSetup and completeOnboarding calls address the row by the same user_id and
   * device_id pair.
   */
  public fun startOnboarding(
    user_id: String,
    device_id: String,
    otp_verified_at: Long,
  )

  public fun markOnboardingProfile(
    profile_completed_at: Long?,
    user_id: String,
    device_id: String,
  )

  public fun markOnboardingSetup(
    setup_choice: String?,
    setup_completed_at: Long?,
    user_id: String,
    device_id: String,
  )

  public fun completeOnboarding(
    completed_at: Long?,
    user_id: String,
    device_id: String,
  )

  /**
   * revoked_at is nullable, and the row is selected by user_id alone.
   */
  public fun revokeSmartPreference(revoked_at: Long?, user_id: String)

  public fun insertBackup(
    backup_id: String,
    created_at: Long,
    device_id: String,
    size_bytes: Long,
    version: Long,
  )

  public fun deleteBackup(backup_id: String)

  /**
   * position is written explicitly for each participant. Device rows go through
   * insertConversationParticipantDevice under the same conversation and user.
   */
  public fun insertConversationParticipant(
    conversation_id: String,
    user_id: String,
    role: Long,
    joined_at: Long,
    invited_by: String?,
    position: Long,
  )

  public fun insertConversationParticipantDevice(
    conversation_id: String,
    user_id: String,
    device_id: String,
    position: Long,
  )

  /**
   * Removes participants by conversation only. To replace a list, delete these and the device
   * rows, then re-insert them all inside one Transacter transaction so readers never see a partial
   * list.
   */
  public fun deleteConversationParticipants(conversation_id: String)

  public fun deleteConversationParticipantDevices(conversation_id: String)

  /**
   * Returns nothing, so the new ref's id, generation and status are read back through
   * selectIdentityRef using the same purpose.
   */
  public fun insertIdentityRef(purpose: String)

  /**
   * The generation comes first and the purpose last. Their types differ, so a swap does not
   * compile.
   */
  public fun advanceIdentityGeneration(generation: Long, purpose: String)

  public fun wipeIdentityRef(purpose: String)

  public fun deleteLegacyIdentity(purpose: String)

  /**
   * Writes the three non-null expiry fields. expired_at is left for markMessageExpired.
   */
  public fun putMessageExpiry(
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
  )

  /**
   * Moves expires_at for one message. The Long comes before the String id, so a swap does not
   * compile.
   */
  public fun shortenMessageExpiry(expires_at: Long?, message_id: String)

  public fun markMessageExpired(expired_at: Long?, message_id: String)

  public fun clearReplyReferences(reply_to: String?)

  /**
   * The caller supplies both deleted_at and deleted_scope, unlike the two deleteMessage calls,
   * which take only an id.
   */
  public fun applyMessageTombstone(
    deleted_at: Long?,
    deleted_scope: Long?,
    message_id: String,
  )

  public fun eraseExpiredMessage(message_id: String)

  /**
   * message_id is nullable, as in selectMediaByMessage, so the statement decides how a null
   * argument matches.
   */
  public fun eraseExpiredMedia(message_id: String?)

  /**
   * Takes only a reference. The other two restore calls take no arguments, and restoreProgress
   * exposes the resulting rows.
   */
  public fun startRestore(reference: String)

  public fun completeRestoreSql()

  public fun finishRestore()

  /**
   * enqueueRetention and completeRetention share the kind and reference key that retentionJobs
   * returns.
   */
  public fun enqueueRetention(kind: String, reference: String)

  public fun completeRetention(kind: String, reference: String)

  /**
   * Takes no arguments, like the wipe calls that follow. None of them can be scoped to a user or
   * conversation by the caller.
   */
  public fun unlinkLastMessages()

  public fun wipeConversations()

  public fun wipeCommunities()

  public fun wipeUsers()

  public fun wipeExpiry()

  public fun wipeCalls()

  public fun wipeContacts()

  public fun wipeTranscripts()

  public fun wipeSummaries()

  public fun wipeBackups()

  public fun wipeConsents()

  public fun wipeOnboarding()

  public fun wipeSync()

  public fun wipeQueue()

  public fun wipeReminders()

  /**
   * Takes no arguments, so its effect on key references is fixed entirely by its statement.
   */
  public fun retireKeyReferences()

  /**
   * Its three parameters match a backupUsers row one for one.
   */
  public fun restoreUser(
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  )

  /**
   * mobile_lookup and language do not match any column name that selectAccountSettings returns.
   * Named arguments must use the names written here.
   */
  public fun provisionVerifiedAccount(
    user_id: String,
    mobile_lookup: String,
    created_at: Long,
    updated_at: Long,
    language: Long,
  )

  public fun updateVerifiedMobileLookup(
    mobile_lookup: String,
    updated_at: Long,
    user_id: String,
  )

  /**
   * Takes two permission values, sync_history and manage_devices, rather than all seven
   * permissions_* columns. The others come from the statement or table.
   */
  public fun provisionVerifiedDevice(
    device_id: String,
    user_id: String,
    platform: Long,
    device_name: String,
    identity_key_public: String,
    signed_pre_key_public: String,
    pre_key_bundle: String,
    linked_at: Long,
    last_active_at: Long,
    status: Long,
    sync_history: Long,
    manage_devices: Long,
  )

  /**
   * device_id and user_id come last and are both Strings, so use named arguments to keep them in
   * the right slots.
   */
  public fun updateAuthenticatedDevicePermissions(
    device_name: String,
    last_active_at: Long,
    status: Long,
    sync_history: Long,
    manage_devices: Long,
    device_id: String,
    user_id: String,
  )

  /**
   * putPrivacy takes user_id first, while updatePrivacy takes it last. Each writes only the same
   * two visibility values.
   */
  public fun putPrivacy(
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
  )

  public fun updatePrivacy(
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    user_id: String,
  )

  /**
   * blocked_at is supplied by the caller. removeBlock and selectBlock address the same pair
   * without it.
   */
  public fun putBlock(
    blocker_user_id: String,
    blocked_user_id: String,
    blocked_at: Long,
  )

  public fun removeBlock(blocker_user_id: String, blocked_user_id: String)

  /**
   * reason is a free-form String, and reported_at is a caller-supplied Long.
   */
  public fun putReport(
    reporter_user_id: String,
    reported_user_id: String,
    reason: String,
    reported_at: Long,
  )

  /**
   * Returns nothing. Read the id back with selectProtectedKeyRef on the same triple before calling
   * markProtectedKeyRefInitialized.
   */
  public fun ensureProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
  )

  public fun markProtectedKeyRefInitialized(id: Long)

  public fun deleteLegacySessionKey(conversation_id: String, sender_device_id: String)

  public fun deleteLegacySenderKey(group_id: String, sender_device_id: String)

  /**
   * The eight parameters follow the selectCallParticipants mapper order, with the nullable
   * joined_at and left_at times.
   */
  public fun insertCallParticipant(
    call_id: String,
    user_id: String,
    device_id: String,
    joined_at: Long?,
    left_at: Long?,
    role: Long,
    media_state: Long,
    position: Long,
  )

  /**
   * Removes every participant row for the call. Re-inserting them requires supplying each position
   * again.
   */
  public fun deleteCallParticipants(call_id: String)

  /**
   * storage_key is the value that selectCallReferenceStorage returns for the call.
   * deleteCallReferenceStorage removes it by call_id.
   */
  public fun insertCallReferenceStorage(call_id: String, storage_key: String)

  public fun deleteCallReferenceStorage(call_id: String)

  /**
   * blob_ref is the value that selectBackupBlobRef returns. deleteBackupBlobRef removes it by
   * backup_id.
   */
  public fun insertBackupBlobRef(backup_id: String, blob_ref: String)

  public fun deleteBackupBlobRef(backup_id: String)

  /**
   * Takes no arguments and returns nothing, so its scope is set entirely by its statement.
   */
  public fun secureLegacyDeletion()
}
