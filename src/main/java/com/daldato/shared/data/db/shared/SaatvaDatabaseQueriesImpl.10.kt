package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  public override fun wipeExpiry() {
    driver.execute(-481008726, """DELETE FROM message_expiry""", 0)
    // The identifier passed to notifyQueries matches the one given to execute, so listeners of the
    // listed queries re-run after the delete.
    notifyQueries(-481008726) { database.saatvaDatabaseQueries.backupExpiry +
        database.saatvaDatabaseQueries.selectMessageExpiry +
        database.saatvaDatabaseQueries.selectDueMessages }
  }

  public override fun wipeCalls() {
    driver.execute(1505968254, """DELETE FROM calls""", 0)
    notifyQueries(1505968254) { database.saatvaDatabaseQueries.selectCallById +
        database.saatvaDatabaseQueries.selectRecentCalls +
        database.saatvaDatabaseQueries.selectCallReferenceStorage +
        database.saatvaDatabaseQueries.selectAllCalls +
        database.saatvaDatabaseQueries.selectCallParticipants }
  }

  public override fun wipeContacts() {
    driver.execute(-1323760374, """DELETE FROM contacts""", 0)
    notifyQueries(-1323760374) { database.saatvaDatabaseQueries.selectBlockedContacts +
        database.saatvaDatabaseQueries.searchContacts +
        database.saatvaDatabaseQueries.selectAllContacts +
        database.saatvaDatabaseQueries.selectAccountContactBlock +
        database.saatvaDatabaseQueries.selectContactById }
  }

  /**
   * Unlike most wipes here, this one and wipeSummaries and wipeReminders notify no queries, so
   * live listeners are not told that the rows are gone.
   */
  public override fun wipeTranscripts() {
    driver.execute(-1880224922, """DELETE FROM transcript_refs""", 0)
  }

  public override fun wipeSummaries() {
    driver.execute(-456910611, """DELETE FROM summary_refs""", 0)
  }

  public override fun wipeBackups() {
    driver.execute(-1064326310, """DELETE FROM backup_metadata""", 0)
    notifyQueries(-1064326310) { database.saatvaDatabaseQueries.selectBackupBlobRef +
        database.saatvaDatabaseQueries.selectAllBackups +
        database.saatvaDatabaseQueries.selectBackup }
  }

  public override fun wipeConsents() {
    driver.execute(-1324554160, """DELETE FROM consent_records""", 0)
    notifyQueries(-1324554160) { database.saatvaDatabaseQueries.selectConsentRecord +
        database.saatvaDatabaseQueries.selectConsentType +
        database.saatvaDatabaseQueries.selectLegalHistory +
        database.saatvaDatabaseQueries.selectAllConsentRecords +
        database.saatvaDatabaseQueries.selectSmartPreference }
  }

  public override fun wipeOnboarding() {
    driver.execute(-942175982, """DELETE FROM onboarding_progress""", 0)
    notifyQueries(-942175982) { database.saatvaDatabaseQueries.selectOnboarding }
  }

  public override fun wipeSync() {
    driver.execute(-366562606, """DELETE FROM sync_operations""", 0)
    notifyQueries(-366562606) { database.saatvaDatabaseQueries.selectAllSyncOperations +
        database.saatvaDatabaseQueries.selectSyncOperationById +
        database.saatvaDatabaseQueries.selectPendingSyncOperations }
  }

  public override fun wipeQueue() {
    driver.execute(1519486906, """DELETE FROM outbound_queue""", 0)
    notifyQueries(1519486906) { database.saatvaDatabaseQueries.selectPendingOutboundQueueItems }
  }

  public override fun wipeReminders() {
    driver.execute(-867549078, """DELETE FROM reminders""", 0)
  }

  public override fun retireKeyReferences() {
    // Marks every row of protected_key_refs as initialized rather than deleting it, so the rows
    // remain and only their flag changes. Only selectProtectedKeyRef is told to re-run.
    driver.execute(-1034830692, """UPDATE protected_key_refs SET initialized = 1""", 0)
    notifyQueries(-1034830692) { database.saatvaDatabaseQueries.selectProtectedKeyRef }
  }

  public override fun restoreUser(
    user_id: String,
    phone_number_hash: String,
    display_name: String,
  ) {
    // Inserts with created_at and updated_at fixed at 0. INSERT OR IGNORE leaves any row that
    // clashes on a key or constraint unchanged, so a repeated call with the same user_id does not
    // overwrite the stored phone_number_hash or display_name.
    driver.execute(1132349993, """INSERT OR IGNORE INTO users(user_id,phone_number_hash,display_name,created_at,updated_at) VALUES (?, ?, ?, 0, 0)""",
        3) {
          bindString(1, user_id)
          bindString(2, phone_number_hash)
          bindString(3, display_name)
        }
    // The same four user queries are notified by every write to users in this class.
    notifyQueries(1132349993) { database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers }
  }

  public override fun provisionVerifiedAccount(
    user_id: String,
    mobile_lookup: String,
    created_at: Long,
    updated_at: Long,
    language: Long,
  ) {
    // display_name is stored as an empty string. As with restoreUser, a clashing row is kept as it
    // is, so calling this again neither updates the timestamps nor settings_language.
    driver.execute(-2137957376, """INSERT OR IGNORE INTO users(user_id,phone_number_hash,display_name,created_at,updated_at,settings_language) VALUES (?,?,'',?,?,?)""",
        5) {
          bindString(1, user_id)
          bindString(2, mobile_lookup)
          bindLong(3, created_at)
          bindLong(4, updated_at)
          bindLong(5, language)
        }
    notifyQueries(-2137957376) { database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers }
  }

  public override fun updateVerifiedMobileLookup(
    mobile_lookup: String,
    updated_at: Long,
    user_id: String,
  ) {
    // The update changes no row when user_id is unknown. It does not insert one.
    driver.execute(161879389, """UPDATE users SET phone_number_hash=?,updated_at=? WHERE user_id=?""",
        3) {
      bindString(1, mobile_lookup)
      bindLong(2, updated_at)
      bindString(3, user_id)
    }
    notifyQueries(161879389) { database.saatvaDatabaseQueries.selectAccountSettings +
        database.saatvaDatabaseQueries.selectCurrentPhotoByUserWithDetails +
        database.saatvaDatabaseQueries.selectParticipantUser +
        database.saatvaDatabaseQueries.backupUsers }
  }

  public override fun provisionVerifiedDevice(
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
  ) {
    // Only sync_history and manage_devices come from the caller. Send messages, receive calls and
    // manage contacts are always set to 1, and change recovery and view audit are always set to 0.
    // The twelve bind indexes follow the order of the question marks in VALUES, not the column
    // list, because the fixed literals sit between them.
    driver.execute(-1366145501, """
        |INSERT OR IGNORE INTO devices(device_id,user_id,platform,device_name,identity_key_public,signed_pre_key_public,pre_key_bundle,linked_at,last_active_at,status,
        |permissions_send_messages,permissions_receive_calls,permissions_sync_history,permissions_manage_contacts,permissions_manage_devices,permissions_change_recovery,permissions_view_audit)
        |VALUES (?,?,?,?,?,?,?,?,?,?,1,1,?,1,?,0,0)
        """.trimMargin(), 12) {
          bindString(1, device_id)
          bindString(2, user_id)
          bindLong(3, platform)
          bindString(4, device_name)
          bindString(5, identity_key_public)
          bindString(6, signed_pre_key_public)
          bindString(7, pre_key_bundle)
          bindLong(8, linked_at)
          bindLong(9, last_active_at)
          bindLong(10, status)
          bindLong(11, sync_history)
          bindLong(12, manage_devices)
        }
    notifyQueries(-1366145501) { database.saatvaDatabaseQueries.selectAllDevices +
        database.saatvaDatabaseQueries.selectActiveDevices +
        database.saatvaDatabaseQueries.selectDeviceById }
  }

  public override fun updateAuthenticatedDevicePermissions(
    device_name: String,
    last_active_at: Long,
    status: Long,
    sync_history: Long,
    manage_devices: Long,
    device_id: String,
    user_id: String,
  ) {
    // The WHERE clause needs both device_id and user_id, so a device_id under another user changes
    // no row. The permissions fixed at insert time are never touched here.
    driver.execute(-1319325096, """
        |UPDATE devices SET device_name=?,last_active_at=?,status=?,
        |permissions_sync_history=?,permissions_manage_devices=? WHERE device_id=? AND user_id=?
        """.trimMargin(), 7) {
          bindString(1, device_name)
          bindLong(2, last_active_at)
          bindLong(3, status)
          bindLong(4, sync_history)
          bindLong(5, manage_devices)
          bindString(6, device_id)
          bindString(7, user_id)
        }
    notifyQueries(-1319325096) { database.saatvaDatabaseQueries.selectAllDevices +
        database.saatvaDatabaseQueries.selectActiveDevices +
        database.saatvaDatabaseQueries.selectDeviceById }
  }

  public override fun putPrivacy(
    user_id: String,
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
  ) {
    // profile_photo_visibility, about_visibility and groups_visibility always start at 2. Because
    // of INSERT OR IGNORE, an existing row for this user keeps its values; updatePrivacy changes
    // them instead.
    driver.execute(-1121803063, """
        |INSERT OR IGNORE INTO privacy_settings(user_id,last_seen_visibility,read_receipts_enabled,profile_photo_visibility,about_visibility,groups_visibility)
        |VALUES (?, ?, ?, 2, 2, 2)
        """.trimMargin(), 3) {
          bindString(1, user_id)
          bindLong(2, last_seen_visibility)
          bindLong(3, read_receipts_enabled)
        }
    notifyQueries(-1121803063) { database.saatvaDatabaseQueries.selectPrivacy }
  }

  public override fun updatePrivacy(
    last_seen_visibility: Long,
    read_receipts_enabled: Long,
    user_id: String,
  ) {
    // The update changes no row when the user has no privacy_settings row yet, so putPrivacy has
    // to run first.
    driver.execute(459333935, """UPDATE privacy_settings SET last_seen_visibility = ?, read_receipts_enabled = ? WHERE user_id = ?""",
        3) {
          bindLong(1, last_seen_visibility)
          bindLong(2, read_receipts_enabled)
          bindString(3, user_id)
        }
    notifyQueries(459333935) { database.saatvaDatabaseQueries.selectPrivacy }
  }

  public override fun putBlock(
    blocker_user_id: String,
    blocked_user_id: String,
    blocked_at: Long,
  ) {
    // A repeated block of the same pair that clashes on a key is ignored, and the first blocked_at
    // is kept.
    driver.execute(-1833262578, """INSERT OR IGNORE INTO blocked_users(blocker_user_id,blocked_user_id,blocked_at) VALUES (?, ?, ?)""",
        3) {
          bindString(1, blocker_user_id)
          bindString(2, blocked_user_id)
          bindLong(3, blocked_at)
        }
    notifyQueries(-1833262578) { database.saatvaDatabaseQueries.selectBlock }
  }
}
