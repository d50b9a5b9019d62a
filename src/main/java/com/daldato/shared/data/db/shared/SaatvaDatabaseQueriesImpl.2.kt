package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Backup_metadata
import com.daldato.shared.data.db.Consent_records
import com.daldato.shared.data.db.Conversation_participant_devices
import com.daldato.shared.data.db.Conversation_participants
import com.daldato.shared.data.db.Group_sender_keys
import com.daldato.shared.data.db.Legal_document_versions
import com.daldato.shared.data.db.Onboarding_progress
import com.daldato.shared.data.db.Outbound_queue
import com.daldato.shared.data.db.Profile_photos
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.SelectCurrentPhotoByUserWithDetails
import com.daldato.shared.data.db.SelectLegalHistory
import com.daldato.shared.data.db.Session_keys
import com.daldato.shared.data.db.Sync_operations
import com.daldato.shared.data.db.Sync_states
import com.daldato.shared.data.db.Users
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/**
 * Each MutableList<Query<*>> holds the live Query objects for one select, so writes that touch the
 * same tables can notify them to re-run. The lists are passed in rather than built here, so
 * several query holders can share one set of listeners.
 */
internal class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
  private val selectPhotoByHash: MutableList<Query<*>>,
  private val selectCurrentPhotoByUserWithDetails: MutableList<Query<*>>,
  private val selectSyncState: MutableList<Query<*>>,
  private val selectPendingSyncOperations: MutableList<Query<*>>,
  private val selectPendingOutboundQueueItems: MutableList<Query<*>>,
  private val selectIdentityKey: MutableList<Query<*>>,
  private val selectSessionKey: MutableList<Query<*>>,
  private val selectSenderKey: MutableList<Query<*>>,
  private val selectAllConsentRecords: MutableList<Query<*>>,
  private val selectConsentRecord: MutableList<Query<*>>,
  private val selectConsentType: MutableList<Query<*>>,
  private val selectLegalDocuments: MutableList<Query<*>>,
  private val selectLegalHistory: MutableList<Query<*>>,
  private val selectAccountSettings: MutableList<Query<*>>,
  private val selectOnboarding: MutableList<Query<*>>,
  private val selectSmartPreference: MutableList<Query<*>>,
  private val selectBackup: MutableList<Query<*>>,
  private val selectAllBackups: MutableList<Query<*>>,
  private val selectConversationParticipants: MutableList<Query<*>>,
  private val selectConversationParticipantDevices: MutableList<Query<*>>,
  private val selectParticipantUser: MutableList<Query<*>>,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  override fun selectPhotoByHash(user_id: String, sha256: String): Query<Profile_photos> =
      selectPhotoByHash(user_id, sha256, ::Profile_photos)

  /**
   * Columns are read by position, so the mapper's parameter order must match the SELECT column
   * order. Only local_path and remote_path (2 and 3) may be null; any other NULL throws a
   * NullPointerException from !!.
   */
  override fun <T : Any> selectCurrentPhotoByUserWithDetails(
    user_id: String,
    mapper: (
      user_id: String,
      photo_id: String,
      local_path: String?,
      remote_path: String?,
      file_size: Long,
      content_type: String,
      width: Long,
      height: Long,
      uploaded_at: String,
    ) -> T,
  ): Query<T> = SelectCurrentPhotoByUserWithDetailsQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2),
      cursor.getString(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getString(8)!!
    )
  }

  override fun selectCurrentPhotoByUserWithDetails(user_id: String):
      Query<SelectCurrentPhotoByUserWithDetails> = selectCurrentPhotoByUserWithDetails(user_id, ::SelectCurrentPhotoByUserWithDetails)

  /**
   * last_seen_ulid is the only nullable column, for example before any message has been seen for
   * this device and conversation.
   */
  override fun <T : Any> selectSyncState(
    device_id: String,
    conversation_id: String,
    mapper: (
      id: String,
      device_id: String,
      last_seen_ulid: ByteArray?,
      conversation_id: String,
      message_seq: Long,
      updated_at: String,
    ) -> T,
  ): Query<T> = SelectSyncStateQuery(device_id, conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getBytes(2),
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  override fun selectSyncState(device_id: String, conversation_id: String): Query<Sync_states> =
      selectSyncState(device_id, conversation_id, ::Sync_states)

  /**
   * The parameter here is deviceId rather than device_id, as in the other queries. envelope_blob
   * is read with !!, so a pending row with a NULL blob throws when mapped.
   */
  override fun <T : Any> selectPendingSyncOperations(deviceId: String, mapper: (
    id: String,
    local_seq: Long,
    envelope_id: String,
    envelope_blob: ByteArray,
    attempts: Long,
    state: String,
  ) -> T): Query<T> = SelectPendingSyncOperationsQuery(deviceId) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  override fun selectPendingSyncOperations(deviceId: String): Query<Sync_operations> =
      selectPendingSyncOperations(deviceId, ::Sync_operations)

  /**
   * Eligible rows are those whose next_retry_at is at or before now: strftime('%s','now') gives
   * whole epoch seconds, and multiplying by 1000 puts it in milliseconds, so next_retry_at must be
   * stored in epoch milliseconds. Storing seconds would make every row look overdue. Rows come
   * back earliest retry first.
   */
  override fun <T : Any> selectPendingOutboundQueueItems(mapper: (
    id: String,
    message_blob: ByteArray,
    attempts: Long,
    first_attempt_at: Long,
    next_retry_at: Long,
  ) -> T): Query<T> = Query(927842122, selectPendingOutboundQueueItems, driver, "SaatvaDatabase.sq",
      "selectPendingOutboundQueueItems",
      "SELECT * FROM outbound_queue WHERE next_retry_at <= strftime('%s','now')*1000 ORDER BY next_retry_at ASC"
      ) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getBytes(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  override fun selectPendingOutboundQueueItems(): Query<Outbound_queue> =
      selectPendingOutboundQueueItems(::Outbound_queue)

  /**
   * Returns the raw key bytes for the given purpose. A row whose column is NULL throws when read.
   */
  override fun selectIdentityKey(purpose: String): Query<ByteArray> =
      SelectIdentityKeyQuery(purpose) { cursor ->
    cursor.getBytes(0)!!
  }

  /**
   * Fifteen columns read positionally: columns 5 to 11 are key byte arrays and 12 to 14 are
   * counters. All of them are non-null; a reordering in the SQL silently swaps keys unless the
   * types also differ.
   */
  override fun <T : Any> selectSessionKey(
    conversation_id: String,
    sender_device_id: String,
    mapper: (
      id: String,
      user_id: String,
      conversation_id: String,
      sender_device_id: String,
      chain_id: String,
      chain_public_key: ByteArray,
      root_key: ByteArray,
      chain_key_material: ByteArray,
      send_chain_key: ByteArray,
      header_key_send: ByteArray,
      header_key_recv: ByteArray,
      next_header_key_recv: ByteArray,
      send_counter: Long,
      recv_counter: Long,
      prev_send_counter: Long,
    ) -> T,
  ): Query<T> = SelectSessionKeyQuery(conversation_id, sender_device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getBytes(5)!!,
      cursor.getBytes(6)!!,
      cursor.getBytes(7)!!,
      cursor.getBytes(8)!!,
      cursor.getBytes(9)!!,
      cursor.getBytes(10)!!,
      cursor.getBytes(11)!!,
      cursor.getLong(12)!!,
      cursor.getLong(13)!!,
      cursor.getLong(14)!!
    )
  }

  override fun selectSessionKey(conversation_id: String, sender_device_id: String):
      Query<Session_keys> = selectSessionKey(conversation_id, sender_device_id,
      ::Session_keys)

  /**
   * epoch is column 2. Although the query is filtered by sender_device_id, that column is not part
   * of the mapped row.
   */
  override fun <T : Any> selectSenderKey(
    group_id: String,
    sender_device_id: String,
    mapper: (
      id: String,
      group_id: String,
      epoch: Long,
      public_key: ByteArray,
      message_key_material: ByteArray,
      next_chain_key: ByteArray,
    ) -> T,
  ): Query<T> = SelectSenderKeyQuery(group_id, sender_device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getBytes(3)!!,
      cursor.getBytes(4)!!,
      cursor.getBytes(5)!!
    )
  }

  override fun selectSenderKey(group_id: String, sender_device_id: String): Query<Group_sender_keys>
      = selectSenderKey(group_id, sender_device_id, ::Group_sender_keys)

  /**
   * Only rows with record_type 'CAPABILITY' are returned despite the name; other record types in
   * consent_records are never seen through this query. Columns 6, 7 and 11 may be null; every
   * other column is read with !! and throws if the row holds NULL.
   */
  override fun <T : Any> selectAllConsentRecords(mapper: (
    id: String,
    user_id: String,
    record_type: String,
    record_version: Long,
    payload: String,
    cutoff_epoch_seconds: Long,
    revoked_at_epoch_seconds: Long?,
    created_at: Long?,
    requested_by_user_id: String,
    requested_by_device_id: String,
    content_hash: String,
    signature: String?,
  ) -> T): Query<T> = Query(-142703139, selectAllConsentRecords, driver, "SaatvaDatabase.sq",
      "selectAllConsentRecords",
      "SELECT * FROM consent_records WHERE record_type = 'CAPABILITY'") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)
    )
  }

  override fun selectAllConsentRecords(): Query<Consent_records> =
      selectAllConsentRecords(::Consent_records)

  override fun <T : Any> selectConsentRecord(capability: String, mapper: (
    id: String,
    user_id: String,
    record_type: String,
    record_version: Long,
    payload: String,
    cutoff_epoch_seconds: Long,
    revoked_at_epoch_seconds: Long?,
    created_at: Long?,
    requested_by_user_id: String,
    requested_by_device_id: String,
    content_hash: String,
    signature: String?,
  ) -> T): Query<T> = SelectConsentRecordQuery(capability) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getString(8)!!,
      cursor.getString(9)!!,
      cursor.getString(10)!!,
      cursor.getString(11)
    )
  }

  override fun selectConsentRecord(capability: String): Query<Consent_records> =
      selectConsentRecord(capability, ::Consent_records)

  /**
   * Maps the first column only. A NULL value throws rather than returning null.
   */
  override fun selectConsentType(consent_id: String): Query<String> =
      SelectConsentTypeQuery(consent_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Rows are grouped by document_id and ascend by revision within each document, so the last row
   * of a group is the highest revision for that document.
   */
  override fun <T : Any> selectLegalDocuments(mapper: (
    document_id: String,
    version_id: String,
    revision: Long,
    effective_date: String,
    content_url: String,
    content_hash: String,
    supersedes_version_id: String?,
    changed_fields: Long,
    breaking: Long,
    created_at: Long,
  ) -> T): Query<T> = Query(853614443, selectLegalDocuments, driver, "SaatvaDatabase.sq",
      "selectLegalDocuments", "SELECT * FROM legal_document_versions ORDER BY document_id, revision")
      { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getString(6),
      cursor.getLong(7)!!,
      cursor.getLong(8)!!,
      cursor.getLong(9)!!
    )
  }

  override fun selectLegalDocuments(): Query<Legal_document_versions> =
      selectLegalDocuments(::Legal_document_versions)

  /**
   * current_revision is read with getString although accepted_revision is read with getLong, so
   * the two cannot be compared without conversion. The current_* columns (7 to 12) may all be
   * null. is_stale is never null.
   */
  override fun <T : Any> selectLegalHistory(user_id: String, mapper: (
    user_id: String,
    document_id: String,
    accepted_revision: Long,
    accepted_version_id: String,
    accepted_content_url: String,
    accepted_hash: String,
    accepted_at: Long,
    current_revision: String?,
    current_version_id: String?,
    current_content_url: String?,
    current_hash: String?,
    current_changed_fields: Long?,
    current_breaking: Long?,
    is_stale: Long,
  ) -> T): Query<T> = SelectLegalHistoryQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!,
      cursor.getString(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getString(7),
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getLong(11),
      cursor.getLong(12),
      cursor.getLong(13)!!
    )
  }

  override fun selectLegalHistory(user_id: String): Query<SelectLegalHistory> =
      selectLegalHistory(user_id, ::SelectLegalHistory)

  /**
   * Only id, profile_mode and relationship_mode are required. Columns 3 to 18 are nullable, and
   * the flag-like columns arrive as Long?, not Boolean.
   */
  override fun <T : Any> selectAccountSettings(user_id: String, mapper: (
    id: String,
    profile_mode: String,
    relationship_mode: String,
    lane_preference: String?,
    tracking_preference: String?,
    created_at: Long?,
    updated_at: Long?,
    share_social: Long?,
    share_wellness: Long?,
    share_alerts: Long?,
    social_sync: Long?,
    wellness_sync: Long?,
    location_mode: String?,
    push_notifications: String?,
    in_app_relay_ads: Long?,
    location_services: Long?,
    queue_notify: Long?,
    idle_alerts: Long?,
    return_indicators: Long?,
  ) -> T): Query<T> = SelectAccountSettingsQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getLong(11),
      cursor.getString(12),
      cursor.getString(13),
      cursor.getLong(14),
      cursor.getLong(15),
      cursor.getLong(16),
      cursor.getLong(17),
      cursor.getLong(18)
    )
  }

  override fun selectAccountSettings(user_id: String): Query<Users> =
      selectAccountSettings(user_id, ::Users)

  /**
   * current_step_idx is always present. total_steps, state_blob and both timestamps may be null,
   * for example for a row with only a step recorded.
   */
  override fun <T : Any> selectOnboarding(
    user_id: String,
    device_id: String,
    mapper: (
      user_id: String,
      device_id: String,
      current_step_idx: Long,
      total_steps: Long?,
      state_blob: String?,
      started_at: Long?,
      updated_at: Long?,
    ) -> T,
  ): Query<T> = SelectOnboardingQuery(user_id, device_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3),
      cursor.getString(4),
      cursor.getLong(5),
      cursor.getLong(6)
    )
  }

  override fun selectOnboarding(user_id: String, device_id: String): Query<Onboarding_progress> =
      selectOnboarding(user_id, device_id, ::Onboarding_progress)

  /**
   * The result is mapped into Consent_records, so the column order here must match that type's
   * constructor: twelve columns, where 5, 6 and 8 through 11 may be null.
   */
  override fun <T : Any> selectSmartPreference(user_id: String, mapper: (
    id: String,
    user_id: String,
    consent_type: String,
    consent_version: Long,
    consent_status: String,
    granted_at: Long?,
    revoked_at: Long?,
    timestamp: Long,
    ai_process_id: String?,
    canonical_log_id: String?,
    action: String?,
    model_id: String?,
  ) -> T): Query<T> = SelectSmartPreferenceQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5),
      cursor.getLong(6),
      cursor.getLong(7)!!,
      cursor.getString(8),
      cursor.getString(9),
      cursor.getString(10),
      cursor.getString(11)
    )
  }

  override fun selectSmartPreference(user_id: String): Query<Consent_records> =
      selectSmartPreference(user_id, ::Consent_records)

  /**
   * The mapper shape is the same as in selectAllBackups; both must change together if
   * backup_metadata gains columns.
   */
  override fun <T : Any> selectBackup(backup_id: String, mapper: (
    backup_id: String,
    created_at: Long,
    cloud_key: String,
    data_size: Long,
    schema_version: Long,
  ) -> T): Query<T> = SelectBackupQuery(backup_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  override fun selectBackup(backup_id: String): Query<Backup_metadata> = selectBackup(backup_id,
      ::Backup_metadata)

  /**
   * Newest backup first, by created_at descending; an empty table yields an empty result, not an
   * error.
   */
  override fun <T : Any> selectAllBackups(mapper: (
    backup_id: String,
    created_at: Long,
    cloud_key: String,
    data_size: Long,
    schema_version: Long,
  ) -> T): Query<T> = Query(502472572, selectAllBackups, driver, "SaatvaDatabase.sq",
      "selectAllBackups", "SELECT * FROM backup_metadata ORDER BY created_at DESC") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }

  override fun selectAllBackups(): Query<Backup_metadata> =
      selectAllBackups(::Backup_metadata)

  /**
   * Participant rows carry an epoch alongside the join and update times, in epoch seconds.
   */
  override fun <T : Any> selectConversationParticipants(
    conversation_id: String,
    mapper: (
      conversation_id: String,
      user_id: String,
      joined_epoch_seconds: Long,
      updated_epoch_seconds: Long,
      role: String,
      epoch: Long,
    ) -> T,
  ): Query<T> = SelectConversationParticipantsQuery(conversation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getString(4)!!,
      cursor.getLong(5)!!
    )
  }

  override fun selectConversationParticipants(conversation_id: String):
      Query<Conversation_participants> = selectConversationParticipants(conversation_id,
      ::Conversation_participants)

  /**
   * Device rows are matched on both conversation_id and user_id and carry their own epoch.
   */
  override fun <T : Any> selectConversationParticipantDevices(
    conversation_id: String,
    user_id: String,
    mapper: (
      conversation_id: String,
      user_id: String,
      device_id: String,
      epoch: Long,
    ) -> T,
  ): Query<T> =
      SelectConversationParticipantDevicesQuery(conversation_id, user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!
    )
  }

  override fun selectConversationParticipantDevices(conversation_id: String, user_id: String):
      Query<Conversation_participant_devices> = selectConversationParticipantDevices(
      conversation_id, user_id, ::Conversation_participant_devices)

  /**
   * Returns a single string column per row; a NULL there throws when read.
   */
  override fun selectParticipantUser(user_id: String): Query<String> =
      SelectParticipantUserQuery(user_id) { cursor ->
    cursor.getString(0)!!
  }

}
