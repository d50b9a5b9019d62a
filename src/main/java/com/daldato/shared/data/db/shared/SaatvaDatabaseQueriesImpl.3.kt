package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.BackupUsers
import com.daldato.shared.data.db.Call_participants
import com.daldato.shared.data.db.Identity_keys
import com.daldato.shared.data.db.Message_expiry
import com.daldato.shared.data.db.Privacy_settings
import com.daldato.shared.data.db.Protected_identity_refs
import com.daldato.shared.data.db.Protected_key_refs
import com.daldato.shared.data.db.Restore_progress
import com.daldato.shared.data.db.Retention_jobs
import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.daldato.shared.data.db.Sync_operations
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

private class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Each list holds the live Query objects for one statement, which notifyQueries uses to tell
   * them to re-run. A copy-on-write list lets queries add or remove themselves while a
   * notification is iterating the list.
   */
  internal val selectIdentityRef: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllIdentityRefs: MutableList<Query<*>> = copyOnWriteList()

  internal val selectLegacyIdentities: MutableList<Query<*>> = copyOnWriteList()

  internal val selectSyncOperationById: MutableList<Query<*>> = copyOnWriteList()

  internal val selectAllSyncOperations: MutableList<Query<*>> = copyOnWriteList()

  internal val selectMessageExpiry: MutableList<Query<*>> = copyOnWriteList()

  internal val selectDueMessages: MutableList<Query<*>> = copyOnWriteList()

  internal val selectPrivacy: MutableList<Query<*>> = copyOnWriteList()

  internal val backupUsers: MutableList<Query<*>> = copyOnWriteList()

  internal val backupExpiry: MutableList<Query<*>> = copyOnWriteList()

  internal val restoreProgress: MutableList<Query<*>> = copyOnWriteList()

  internal val retentionJobs: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBlock: MutableList<Query<*>> = copyOnWriteList()

  internal val selectProtectedKeyRef: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySessionKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val legacySenderKeyExists: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallParticipants: MutableList<Query<*>> = copyOnWriteList()

  internal val selectCallReferenceStorage: MutableList<Query<*>> = copyOnWriteList()

  internal val selectBackupBlobRef: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Column indexes 0 to 3 must match the SELECT column order. A NULL in any of these columns
   * throws NullPointerException at the `!!` instead of reaching the mapper.
   */
  override fun <T : Any> selectIdentityRef(purpose: String, mapper: (
      id: Long,
      purpose: String,
      created_at: Long,
      key_purpose: String
  ) -> T): Query<T> = SelectIdentityRefQuery(purpose) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!
    )
  }

  /**
   * The lambda parameters are renamed with a trailing underscore so they do not shadow the
   * `purpose` argument of this function.
   */
  override fun selectIdentityRef(purpose: String): Query<Protected_identity_refs> = selectIdentityRef(purpose) { id_, purpose_, created_at, key_purpose ->
    Protected_identity_refs(
      id_,
      purpose_,
      created_at,
      key_purpose
    )
  }

  override fun <T : Any> selectAllIdentityRefs(mapper: (
      id: Long,
      purpose: String,
      created_at: Long,
      key_purpose: String
  ) -> T): Query<T> = Query(604172915, selectAllIdentityRefs, driver, "SaatvaDatabase.sq",
      "selectAllIdentityRefs", "SELECT * FROM protected_identity_refs ORDER BY id") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getString(3)!!
    )
  }

  override fun selectAllIdentityRefs(): Query<Protected_identity_refs> = selectAllIdentityRefs { id_, purpose, created_at, key_purpose ->
    Protected_identity_refs(
      id_,
      purpose,
      created_at,
      key_purpose
    )
  }

  override fun <T : Any> selectLegacyIdentities(mapper: (purpose: String, key_material: ByteArray) -> T):
      Query<T> = Query(-1363912975, selectLegacyIdentities, driver, "SaatvaDatabase.sq",
      "selectLegacyIdentities", "SELECT purpose, key_material FROM identity_keys") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getBytes(1)!!
    )
  }

  override fun selectLegacyIdentities(): Query<Identity_keys> = selectLegacyIdentities { purpose,
      key_material ->
    Identity_keys(
      purpose,
      key_material
    )
  }

  override fun <T : Any> selectSyncOperationById(operation_id: String, mapper: (
      operation_id: String,
      created_at: Long,
      entity_type: String,
      encrypted_payload: ByteArray,
      attempt_count: Long,
      strategy: String
  ) -> T): Query<T> = SelectSyncOperationByIdQuery(operation_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  override fun selectSyncOperationById(operation_id: String): Query<Sync_operations> =
      selectSyncOperationById(operation_id) {
      // The parameter types are spelled out here, unlike the other overloads. Inference would give
      // the same types.
      operation_id_: String,
      created_at: Long,
      entity_type: String,
      encrypted_payload: ByteArray,
      attempt_count: Long,
      strategy: String ->
    Sync_operations(
      operation_id_,
      created_at,
      entity_type,
      encrypted_payload,
      attempt_count,
      strategy
    )
  }

  override fun <T : Any> selectAllSyncOperations(mapper: (
      operation_id: String,
      created_at: Long,
      entity_type: String,
      encrypted_payload: ByteArray,
      attempt_count: Long,
      strategy: String
  ) -> T): Query<T> = Query(-1021933060, selectAllSyncOperations, driver, "SaatvaDatabase.sq",
      "selectAllSyncOperations", "SELECT * FROM sync_operations ORDER BY timestamp, operation_id") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }

  override fun selectAllSyncOperations(): Query<Sync_operations> = selectAllSyncOperations { operation_id,
      created_at, entity_type, encrypted_payload, attempt_count, strategy ->
    Sync_operations(
      operation_id,
      created_at,
      entity_type,
      encrypted_payload,
      attempt_count,
      strategy
    )
  }

  override fun <T : Any> selectMessageExpiry(message_id: String, mapper: (
      message_id: String,
      destination: String,
      expires_at: Long,
      consumed_at_ms: Long
  ) -> T): Query<T> = SelectMessageExpiryQuery(message_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  override fun selectMessageExpiry(message_id: String): Query<Message_expiry> =
      selectMessageExpiry(message_id) { message_id_, destination, expires_at, consumed_at_ms ->
    Message_expiry(
      message_id_,
      destination,
      expires_at,
      consumed_at_ms
    )
  }

  override fun <T : Any> selectDueMessages(expires_at: Long, mapper: (
      message_id: String,
      destination: String,
      expires_at: Long,
      consumed_at_ms: Long
  ) -> T): Query<T> = SelectDueMessagesQuery(expires_at) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  override fun selectDueMessages(expires_at: Long): Query<Message_expiry> = selectDueMessages(expires_at) {
      // expires_at_ avoids shadowing this function's expires_at argument, which is the cutoff
      // rather than a row value.
      message_id, destination, expires_at_, consumed_at_ms ->
    Message_expiry(
      message_id,
      destination,
      expires_at_,
      consumed_at_ms
    )
  }

  override fun <T : Any> selectPrivacy(user_id: String, mapper: (
      user_id: String,
      read_receipts_enabled: Long,
      typing_indicators_enabled: Long,
      disappearing_enabled: Long,
      disappearing_timer: Long,
      block_unknown_senders: Long,
      screenshot_protection_enabled: Long,
      last_seen_visibility: Long,
      updated_at: Long
  ) -> T): Query<T> = SelectPrivacyQuery(user_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!,
      cursor.getLong(8)!!
    )
  }

  override fun selectPrivacy(user_id: String): Query<Privacy_settings> = selectPrivacy(user_id) {
      user_id_, read_receipts_enabled, typing_indicators_enabled, disappearing_enabled,
      disappearing_timer, block_unknown_senders, screenshot_protection_enabled,
      last_seen_visibility, updated_at ->
    Privacy_settings(
      user_id_,
      read_receipts_enabled,
      typing_indicators_enabled,
      disappearing_enabled,
      disappearing_timer,
      block_unknown_senders,
      screenshot_protection_enabled,
      last_seen_visibility,
      updated_at
    )
  }

  override fun <T : Any> backupUsers(mapper: (
      user_id: String,
      phone_number_hash: String,
      display_name: String
  ) -> T): Query<T> = Query(1912832022, backupUsers, driver, "SaatvaDatabase.sq", "backupUsers", "SELECT user_id, phone_number_hash, display_name FROM users") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!
    )
  }

  override fun backupUsers(): Query<BackupUsers> = backupUsers { user_id, phone_number_hash,
      display_name ->
    BackupUsers(
      user_id,
      phone_number_hash,
      display_name
    )
  }

  override fun <T : Any> backupExpiry(mapper: (
      message_id: String,
      destination: String,
      expires_at: Long,
      consumed_at_ms: Long
  ) -> T): Query<T> = Query(-1284879131, backupExpiry, driver, "SaatvaDatabase.sq", "backupExpiry",
      "SELECT * FROM message_expiry") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!
    )
  }

  override fun backupExpiry(): Query<Message_expiry> = backupExpiry { message_id, destination,
      expires_at, consumed_at_ms ->
    Message_expiry(
      message_id,
      destination,
      expires_at,
      consumed_at_ms
    )
  }

  override fun <T : Any> restoreProgress(mapper: (
      id: Long,
      backup_id: String,
      blob_cursor: Long
  ) -> T): Query<T> = Query(1038729611, restoreProgress, driver, "SaatvaDatabase.sq",
      "restoreProgress", "SELECT * FROM restore_progress WHERE id = 1") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  override fun restoreProgress(): Query<Restore_progress> = restoreProgress { id, backup_id,
      blob_cursor ->
    Restore_progress(
      id,
      backup_id,
      blob_cursor
    )
  }

  override fun <T : Any> retentionJobs(mapper: (kind: String, reference: String) -> T): Query<T> =
      Query(-590507196, retentionJobs, driver, "SaatvaDatabase.sq", "retentionJobs", "SELECT * FROM retention_jobs ORDER BY kind, reference LIMIT 100") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  override fun retentionJobs(): Query<Retention_jobs> = retentionJobs { kind, reference ->
    Retention_jobs(
      kind,
      reference
    )
  }

  override fun selectBlock(blocker_user_id: String, blocked_user_id: String): Query<Boolean> =
      SelectBlockQuery(blocker_user_id, blocked_user_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun <T : Any> selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
    mapper: (
      key_ref_id: Long,
      kind: String,
      context_id: String,
      sender_device_id: String,
      created_at: Long
    ) -> T,
  ): Query<T> = SelectProtectedKeyRefQuery(kind, context_id, sender_device_id) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!
    )
  }

  override fun selectProtectedKeyRef(
    kind: String,
    context_id: String,
    sender_device_id: String,
  ): Query<Protected_key_refs> = selectProtectedKeyRef(kind, context_id, sender_device_id) {
      // The underscore names keep the row values apart from the filter arguments with the same
      // names.
      key_ref_id, kind_, context_id_, sender_device_id_, created_at ->
    Protected_key_refs(
      key_ref_id,
      kind_,
      context_id_,
      sender_device_id_,
      created_at
    )
  }

  override fun legacySessionKeyExists(conversation_id: String, sender_device_id: String):
      Query<Boolean> = LegacySessionKeyExistsQuery(conversation_id, sender_device_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun legacySenderKeyExists(group_id: String, sender_device_id: String): Query<Boolean> =
      LegacySenderKeyExistsQuery(group_id, sender_device_id) { cursor ->
    cursor.getLong(0)!! == 1L
  }

  override fun <T : Any> selectCallParticipants(call_id: String, mapper: (
      call_id: String,
      user_id: String,
      role: String,
      joined_at: Long,
      left_at: Long,
      media_muted: Long,
      video_enabled: Long,
      invite_state: Long
  ) -> T): Query<T> = SelectCallParticipantsQuery(call_id) { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!,
      cursor.getLong(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }

  override fun selectCallParticipants(call_id: String): Query<Call_participants> =
      selectCallParticipants(call_id) { call_id_, user_id, role, joined_at, left_at, media_muted,
      video_enabled, invite_state ->
    Call_participants(
      call_id_,
      user_id,
      role,
      joined_at,
      left_at,
      media_muted,
      video_enabled,
      invite_state
    )
  }

  override fun selectCallReferenceStorage(call_id: String): Query<String> =
      SelectCallReferenceStorageQuery(call_id) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Only the first column is read. A NULL value there throws instead of returning null.
   */
  override fun selectBackupBlobRef(backup_id: String): Query<String> = SelectBackupBlobRefQuery(backup_id) { cursor ->
    cursor.getString(0)!!
  }

  override fun insertConversation(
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
  ) {
    // The final argument, 16, must equal the number of `?` placeholders. Bind indexes are 1-based
    // and follow the column list order.
    driver.execute(-1761169108, """
        |INSERT INTO conversations (
        |    conversation_id, type, title, avatar_uri, created_at, updated_at,
        |    created_by, last_message_id, unread_count, pinned, archived, draft,
        |    settings_disappearing_timer_seconds, settings_mute_until,
        |    settings_notifications_enabled, settings_save_media_to_gallery
        |) VALUES (
        |    ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,
        |    ?, ?, ?, ?
        |)
        """.trimMargin(), 16) {
          bindString(1, conversation_id)
          bindLong(2, type)
          // A null title is bound as SQL NULL. The same holds for the other nullable String? and
          // Long? arguments.
          bindString(3, title)
          bindString(4, avatar_uri)
          bindLong(5, created_at)
          bindLong(6, updated_at)
          bindString(7, created_by)
          bindString(8, last_message_id)
          bindLong(9, unread_count)
          bindLong(10, pinned)
          bindLong(11, archived)
          bindString(12, draft)
          bindLong(13, settings_disappearing_timer_seconds)
          bindLong(14, settings_mute_until)
          bindLong(15, settings_notifications_enabled)
          bindLong(16, settings_save_media_to_gallery)
        }
    // Every live conversation query is refreshed after the write.
    notifyQueries(-1761169108, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }

  override fun updateConversation(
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
  ) {
    // Every column is overwritten, including created_at and created_by. A caller changing one
    // field must pass the current values for all the others, or they are replaced.
    driver.execute(-1706717380, """
        |UPDATE conversations SET type = ?, title = ?, avatar_uri = ?,
        |    created_at = ?, updated_at = ?, created_by = ?,
        |    last_message_id = ?, unread_count = ?,
        |    pinned = ?, archived = ?, draft = ?,
        |    settings_disappearing_timer_seconds = ?,
        |    settings_mute_until = ?,
        |    settings_notifications_enabled = ?,
        |    settings_save_media_to_gallery = ?
        |WHERE conversation_id = ?
        """.trimMargin(), 16) {
          bindLong(1, type)
          bindString(2, title)
          bindString(3, avatar_uri)
          bindLong(4, created_at)
          bindLong(5, updated_at)
          bindString(6, created_by)
          bindString(7, last_message_id)
          bindLong(8, unread_count)
          bindLong(9, pinned)
          bindLong(10, archived)
          bindString(11, draft)
          bindLong(12, settings_disappearing_timer_seconds)
          bindLong(13, settings_mute_until)
          bindLong(14, settings_notifications_enabled)
          bindLong(15, settings_save_media_to_gallery)
          // conversation_id is the last parameter because it binds the WHERE placeholder, index
          // 16. The parameter order mirrors the placeholder order in the SQL, so reordering either
          // one silently writes values into the wrong columns.
          bindString(16, conversation_id)
        }
    // Listeners are notified even when no row matched the WHERE clause. The identifier passed here
    // is the same one given to execute above.
    notifyQueries(-1706717380, {database.saatvaDatabaseQueries.selectAllConversations +
        database.saatvaDatabaseQueries.selectPinnedConversations +
        database.saatvaDatabaseQueries.selectArchivedConversations +
        database.saatvaDatabaseQueries.selectConversationById})
  }
}
