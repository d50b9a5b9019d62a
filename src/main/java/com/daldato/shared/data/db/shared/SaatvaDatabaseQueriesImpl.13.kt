package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

// Inner query classes that run the select statements for consent, backup, conversation, identity,
// sync, message expiry, privacy, blocking, protected keys, legacy keys and call data. The query
// lists they register with are declared in the rest of the class:
//   internal val selectSmartPreference: List<Query<*>>
//   internal val selectBackup: List<Query<*>>
//   internal val selectConversationParticipants: List<Query<*>>
//   internal val selectConversationParticipantDevices: List<Query<*>>
//   internal val selectParticipantUser: List<Query<*>>
//   internal val selectIdentityRef: List<Query<*>>
//   internal val selectSyncOperationById: List<Query<*>>
//   internal val selectMessageExpiry: List<Query<*>>
//   internal val selectDueMessages: List<Query<*>>
//   internal val selectPrivacy: List<Query<*>>
//   internal val selectBlock: List<Query<*>>
//   internal val selectProtectedKeyRef: List<Query<*>>
//   internal val legacySessionKeyExists: List<Query<*>>
//   internal val legacySenderKeyExists: List<Query<*>>
//   internal val selectCallParticipants: List<Query<*>>
//   internal val selectCallReferenceStorage: List<Query<*>>
//   internal val selectBackupBlobRef: List<Query<*>>
@Suppress("UNCHECKED_CAST")
private class SaatvaDatabaseQueriesImpl(
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  /**
   * Each query object registers with the listener list named in its constructor. Notifying that
   * list makes live queries run execute again.
   */
  private inner class SelectSmartPreferenceQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSmartPreference, mapper) {
    /**
     * Picks the newest unrevoked smart-features capability record for the user. Two records with
     * the same granted_at are ordered by consent_id, so the chosen row is deterministic. LIMIT 1
     * gives zero or one row, and zero means there is no active grant.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 429925784,
      sql = """
          |SELECT * FROM consent_records WHERE user_id = ? AND capability = 'smart-features' AND record_type = 'CAPABILITY' AND revoked_at IS NULL ORDER BY granted_at DESC, consent_id DESC LIMIT 1
          """.trimMargin(),
      parameters = 1,
      binders = { 
            bindString(1, user_id)
           },
    )

    /**
     * This label names the statement in the .sq file and is what the query object prints.
     */
    override fun toString(): String = "SaatvaDatabase.sq:selectSmartPreference"
  }

  private inner class SelectBackupQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackup, mapper) {
    /**
     * The identifier is passed to the driver alongside the SQL. It needs to stay distinct from the
     * other statements' identifiers.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 639545646,
      sql = "SELECT * FROM backup_metadata WHERE backup_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, backup_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBackup"
  }

  private inner class SelectConversationParticipantsQuery<out T : Any>(
    public val conversation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationParticipants, mapper) {
    /**
     * Position orders the participants, and user_id breaks ties so that rows sharing a position
     * still come back in the same order every time.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1230124079,
      sql = """
          |SELECT * FROM conversation_participants WHERE conversation_id = ? ORDER BY position, user_id
          """.trimMargin(),
      parameters = 1,
      binders = { 
            bindString(1, conversation_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationParticipants"
  }

  private inner class SelectConversationParticipantDevicesQuery<out T : Any>(
    public val conversation_id: String,
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectConversationParticipantDevices, mapper) {
    /**
     * Both the conversation and the user filter the devices. Position then device_id keeps the
     * order stable when positions repeat.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -85673095,
      sql = """
          |SELECT * FROM conversation_participant_devices WHERE conversation_id = ? AND user_id = ? ORDER BY position, device_id
          """.trimMargin(),
      parameters = 2,
      binders = { 
            bindString(1, conversation_id)
            bindString(2, user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectConversationParticipantDevices"
  }

  private inner class SelectParticipantUserQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectParticipantUser, mapper) {
    /**
     * Only user_id is selected, so a row comes back only when the user exists. No rows means the
     * user is absent.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1586846642,
      sql = "SELECT user_id FROM users WHERE user_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectParticipantUser"
  }

  private inner class SelectIdentityRefQuery<out T : Any>(
    public val purpose: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectIdentityRef, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1777547017,
      sql = "SELECT * FROM protected_identity_refs WHERE purpose = ?",
      parameters = 1,
      binders = { 
            bindString(1, purpose)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectIdentityRef"
  }

  private inner class SelectSyncOperationByIdQuery<out T : Any>(
    public val operation_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectSyncOperationById, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -732910574,
      sql = "SELECT * FROM sync_operations WHERE operation_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, operation_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectSyncOperationById"
  }

  private inner class SelectMessageExpiryQuery<out T : Any>(
    public val message_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectMessageExpiry, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 616356654,
      sql = "SELECT * FROM message_expiry WHERE message_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, message_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectMessageExpiry"
  }

  private inner class SelectDueMessagesQuery<out T : Any>(
    public val expires_at: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectDueMessages, mapper) {
    /**
     * Returns at most 100 due rows per call, oldest expires_at first, with message_id breaking
     * ties so that batches come back in a stable order. Rows with expired_at set are skipped, so
     * once a caller marks a batch expired, the next call moves on to later rows. The bound is
     * inclusive: expires_at equal to the given value counts as due.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 1305460596,
      sql = """
          |SELECT * FROM message_expiry WHERE expires_at <= ? AND expired_at IS NULL ORDER BY expires_at, message_id LIMIT 100
          """.trimMargin(),
      parameters = 1,
      binders = { 
            bindLong(1, expires_at)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectDueMessages"
  }

  private inner class SelectPrivacyQuery<out T : Any>(
    public val user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectPrivacy, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -1616226916,
      sql = "SELECT * FROM privacy_settings WHERE user_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectPrivacy"
  }

  private inner class SelectBlockQuery<out T : Any>(
    public val blocker_user_id: String,
    public val blocked_user_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBlock, mapper) {
    /**
     * EXISTS always yields exactly one row holding 0 or 1, even when nothing matches, so the
     * mapper never sees an empty cursor.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 990800801,
      sql = """
          |SELECT EXISTS(SELECT 1 FROM blocked_users WHERE blocker_user_id = ? AND blocked_user_id = ?)
          """.trimMargin(),
      parameters = 2,
      binders = { 
            bindString(1, blocker_user_id)
            bindString(2, blocked_user_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBlock"
  }

  private inner class SelectProtectedKeyRefQuery<out T : Any>(
    public val kind: String,
    public val context_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectProtectedKeyRef, mapper) {
    /**
     * All three values must match. The binders fill them in the same order as the placeholders:
     * kind, then context, then sender device.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -1985131242,
      sql = """
          |SELECT * FROM protected_key_refs WHERE kind = ? AND context_id = ? AND sender_device_id = ?
          """.trimMargin(),
      parameters = 3,
      binders = { 
            bindString(1, kind)
            bindString(2, context_id)
            bindString(3, sender_device_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectProtectedKeyRef"
  }

  private inner class LegacySessionKeyExistsQuery<out T : Any>(
    public val conversation_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(legacySessionKeyExists, mapper) {
    /**
     * Like the block check, this always returns a single 0/1 row. It is keyed on the pair of
     * conversation and sender device, so one row for that pair is enough to report true.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -2050192674,
      sql = """
          |SELECT EXISTS(SELECT 1 FROM session_keys WHERE conversation_id = ? AND sender_device_id = ?)
          """.trimMargin(),
      parameters = 2,
      binders = { 
            bindString(1, conversation_id)
            bindString(2, sender_device_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:legacySessionKeyExists"
  }

  private inner class LegacySenderKeyExistsQuery<out T : Any>(
    public val group_id: String,
    public val sender_device_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(legacySenderKeyExists, mapper) {
    /**
     * Same single-row 0/1 shape as the session check, keyed on the pair of group and sender
     * device.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -1921992563,
      sql = """
          |SELECT EXISTS(SELECT 1 FROM group_sender_keys WHERE group_id = ? AND sender_device_id = ?)
          """.trimMargin(),
      parameters = 2,
      binders = { 
            bindString(1, group_id)
            bindString(2, sender_device_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:legacySenderKeyExists"
  }

  private inner class SelectCallParticipantsQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallParticipants, mapper) {
    /**
     * The ordering falls back to user_id and then device_id, because one user can appear once per
     * device in the same call.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 633015690,
      sql = """
          |SELECT * FROM call_participants WHERE call_id = ? ORDER BY position, user_id, device_id
          """.trimMargin(),
      parameters = 1,
      binders = { 
            bindString(1, call_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCallParticipants"
  }

  private inner class SelectCallReferenceStorageQuery<out T : Any>(
    public val call_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectCallReferenceStorage, mapper) {
    /**
     * Returns only the storage key column. No row means nothing is stored for that call.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = -507842150,
      sql = "SELECT storage_key FROM call_reference_storage WHERE call_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, call_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectCallReferenceStorage"
  }

  private inner class SelectBackupBlobRefQuery<out T : Any>(
    public val backup_id: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(selectBackupBlobRef, mapper) {
    /**
     * Returns only the blob reference column for the backup. It may yield no rows.
     */
    override fun execute(): SqlCursor = driver.executeQuery(
      identifier = 412018344,
      sql = "SELECT blob_ref FROM backup_blob_refs WHERE backup_id = ?",
      parameters = 1,
      binders = { 
            bindString(1, backup_id)
           },
    )

    override fun toString(): String = "SaatvaDatabase.sq:selectBackupBlobRef"
  }
}
