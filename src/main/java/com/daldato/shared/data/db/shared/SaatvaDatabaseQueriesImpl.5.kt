package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SaatvaDatabaseQueries
import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

// Write operations for messages, contacts, devices and calls. Each one asks the
// owning database for the queries that must be refreshed after the write.
internal class SaatvaDatabaseQueriesImpl(
  private val database: SaatvaDatabaseImpl,
  private val driver: SqlDriver,
) : TransacterImpl(driver), SaatvaDatabaseQueries {
  public override fun updateMessageReactions(
    reactions: String,
    message_id: String,
  ) {
    // The reactions column is overwritten whole, so callers pass the complete new reactions value,
    // not a delta.
    driver.execute(1_529_303_388, """UPDATE messages SET reactions = ? WHERE message_id = ?""", 2)
        {
      bindString(0, reactions)
      bindString(1, message_id)
    }
    // notifyQueries runs after the write so listeners re-query rows that already hold the new
    // value. Every message query is listed because any of them may include this message.
    notifyQueries(1_529_303_388) {
          database.saatvaDatabaseQueries.getSearchMessages() +
          database.saatvaDatabaseQueries.getSelectMessageById() +
          database.saatvaDatabaseQueries.getSelectMessagesByConversation() +
          database.saatvaDatabaseQueries.getSelectUnsyncedMessages()
    }
  }

  /**
   * Setting synced to 1 removes the message from the unsynced query, which is why that query is
   * refreshed below.
   */
  public override fun markMessageSynced(message_id: String) {
    driver.execute(-902_881_212, """UPDATE messages SET synced = 1 WHERE message_id = ?""", 1) {
          bindString(0, message_id)
        }
    // The notify key matches the statement identifier so both refer to the same write.
    notifyQueries(-902_881_212) {
          database.saatvaDatabaseQueries.getSearchMessages() +
          database.saatvaDatabaseQueries.getSelectMessageById() +
          database.saatvaDatabaseQueries.getSelectMessagesByConversation() +
          database.saatvaDatabaseQueries.getSelectUnsyncedMessages()
    }
  }

  public override fun insertContact(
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
  ) {
    // INSERT OR REPLACE swaps out any row that conflicts on a unique key, so calling this twice
    // with the same contact_id leaves a single row holding the latest values.
    driver.execute(
        identifier = -1_585_165_865,
        sql = """
            |INSERT OR REPLACE INTO contacts (
            |    contact_id, owner_user_id, contact_user_id, phone_hash, display_name,
            |    avatar_uri, added_at, source, blocked, favorite
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 10,
    ) {
      // Bind indexes are zero-based and must follow the column order in the statement. For
      // example, index 6 is added_at, the seventh column.
      bindString(0, contact_id)
      bindString(1, owner_user_id)
      bindString(2, contact_user_id)
      bindString(3, phone_hash)
      bindString(4, display_name)
      bindString(5, avatar_uri)
      bindLong(6, added_at)
      bindLong(7, source)
      bindLong(8, blocked)
      bindLong(9, favorite)
    }
    // These are the five contact queries. Every contact write refreshes the same set so blocked,
    // search and list views stay consistent.
    notifyQueries(-1_585_165_865) {
          database.saatvaDatabaseQueries.getSelectBlockedContacts() +
          database.saatvaDatabaseQueries.getSearchContacts() +
          database.saatvaDatabaseQueries.getSelectAllContacts() +
          database.saatvaDatabaseQueries.getSelectAccountContactBlock() +
          database.saatvaDatabaseQueries.getSelectContactById()
    }
  }

  public override fun updateContact(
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
  ) {
    // This runs the same INSERT OR REPLACE as insertContact, so it creates the row if contact_id
    // is absent. A replace writes a whole new row, so every column must be passed, not only the
    // changed ones.
    driver.execute(
        identifier = 1_725_358_535,
        sql = """
            |INSERT OR REPLACE INTO contacts (
            |    contact_id, owner_user_id, contact_user_id, phone_hash, display_name,
            |    avatar_uri, added_at, source, blocked, favorite
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 10,
    ) {
      bindString(0, contact_id)
      bindString(1, owner_user_id)
      bindString(2, contact_user_id)
      bindString(3, phone_hash)
      bindString(4, display_name)
      bindString(5, avatar_uri)
      bindLong(6, added_at)
      bindLong(7, source)
      bindLong(8, blocked)
      bindLong(9, favorite)
    }
    notifyQueries(1_725_358_535) {
          database.saatvaDatabaseQueries.getSelectBlockedContacts() +
          database.saatvaDatabaseQueries.getSearchContacts() +
          database.saatvaDatabaseQueries.getSelectAllContacts() +
          database.saatvaDatabaseQueries.getSelectAccountContactBlock() +
          database.saatvaDatabaseQueries.getSelectContactById()
    }
  }

  /**
   * If no row has this contact_id, nothing is deleted, but listeners are still notified.
   */
  public override fun deleteContact(contact_id: String) {
    driver.execute(-1_278_430_555, """DELETE FROM contacts WHERE contact_id = ?""", 1) {
          bindString(0, contact_id)
        }
    notifyQueries(-1_278_430_555) {
          database.saatvaDatabaseQueries.getSelectBlockedContacts() +
          database.saatvaDatabaseQueries.getSearchContacts() +
          database.saatvaDatabaseQueries.getSelectAllContacts() +
          database.saatvaDatabaseQueries.getSelectAccountContactBlock() +
          database.saatvaDatabaseQueries.getSelectContactById()
    }
  }

  public override fun setAccountContactBlocked(
    blocked: Long,
    owner: String,
    target: String?,
  ) {
    // The identifier is null because the SQL text changes with target, so one cached statement
    // cannot serve both forms. When target is null the clause becomes "IS ?", because "= NULL"
    // never matches in SQL, and rows whose contact_user_id is NULL would be skipped.
    driver.execute(
        identifier = null,
        sql = """
            |UPDATE contacts SET blocked = ? WHERE owner_user_id = ? AND contact_user_id ${ if (target == null) "IS" else "=" } ?
        """.trimMargin(),
        parameters = 3,
    ) {
      bindLong(0, blocked)
      bindString(1, owner)
      // A null target binds SQL NULL, which pairs with the "IS" form chosen above.
      bindString(2, target)
    }
    // This key is fixed even though the statement above runs uncached, so listeners are notified
    // the same way whichever SQL form was used.
    notifyQueries(-338_769_593) {
          database.saatvaDatabaseQueries.getSelectBlockedContacts() +
          database.saatvaDatabaseQueries.getSearchContacts() +
          database.saatvaDatabaseQueries.getSelectAllContacts() +
          database.saatvaDatabaseQueries.getSelectAccountContactBlock() +
          database.saatvaDatabaseQueries.getSelectContactById()
    }
  }

  public override fun insertDevice(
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
  ) {
    // The permission flags are stored as Long columns, one for each permission, so the count of 17
    // parameters must grow with any new column.
    driver.execute(
        identifier = -585_701_953,
        sql = """
            |INSERT OR REPLACE INTO devices (
            |    device_id, user_id, platform, device_name, identity_key_public,
            |    signed_pre_key_public, pre_key_bundle, linked_at, last_active_at,
            |    status, permissions_send_messages, permissions_receive_calls,
            |    permissions_sync_history, permissions_manage_contacts, permissions_manage_devices,
            |    permissions_change_recovery, permissions_view_audit
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 17,
    ) {
      bindString(0, device_id)
      bindString(1, user_id)
      bindLong(2, platform)
      bindString(3, device_name)
      bindString(4, identity_key_public)
      bindString(5, signed_pre_key_public)
      bindString(6, pre_key_bundle)
      bindLong(7, linked_at)
      bindLong(8, last_active_at)
      bindLong(9, status)
      bindLong(10, permissions_send_messages)
      bindLong(11, permissions_receive_calls)
      bindLong(12, permissions_sync_history)
      bindLong(13, permissions_manage_contacts)
      bindLong(14, permissions_manage_devices)
      bindLong(15, permissions_change_recovery)
      bindLong(16, permissions_view_audit)
    }
    // Insert and update both refresh only the device list and lookup queries.
    notifyQueries(-585_701_953) {
          database.saatvaDatabaseQueries.getSelectAllDevices() +
          database.saatvaDatabaseQueries.getSelectActiveDevices() +
          database.saatvaDatabaseQueries.getSelectDeviceById()
    }
  }

  public override fun updateDevice(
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
  ) {
    // This is the same full-row INSERT OR REPLACE as insertDevice, so all 17 values are required
    // and a missing device_id inserts a new row.
    driver.execute(
        identifier = 2_014_941_135,
        sql = """
            |INSERT OR REPLACE INTO devices (
            |    device_id, user_id, platform, device_name, identity_key_public,
            |    signed_pre_key_public, pre_key_bundle, linked_at, last_active_at,
            |    status, permissions_send_messages, permissions_receive_calls,
            |    permissions_sync_history, permissions_manage_contacts, permissions_manage_devices,
            |    permissions_change_recovery, permissions_view_audit
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 17,
    ) {
      bindString(0, device_id)
      bindString(1, user_id)
      bindLong(2, platform)
      bindString(3, device_name)
      bindString(4, identity_key_public)
      bindString(5, signed_pre_key_public)
      bindString(6, pre_key_bundle)
      bindLong(7, linked_at)
      bindLong(8, last_active_at)
      bindLong(9, status)
      bindLong(10, permissions_send_messages)
      bindLong(11, permissions_receive_calls)
      bindLong(12, permissions_sync_history)
      bindLong(13, permissions_manage_contacts)
      bindLong(14, permissions_manage_devices)
      bindLong(15, permissions_change_recovery)
      bindLong(16, permissions_view_audit)
    }
    notifyQueries(2_014_941_135) {
          database.saatvaDatabaseQueries.getSelectAllDevices() +
          database.saatvaDatabaseQueries.getSelectActiveDevices() +
          database.saatvaDatabaseQueries.getSelectDeviceById()
    }
  }

  /**
   * Deleting a device refreshes more queries than inserting or updating one. Sync state,
   * onboarding and conversation participant devices also read from devices and must not keep
   * showing a removed device.
   */
  public override fun deleteDevice(device_id: String) {
    driver.execute(-2_099_827_919, """DELETE FROM devices WHERE device_id = ?""", 1) {
          bindString(0, device_id)
        }
    notifyQueries(-2_099_827_919) {
          database.saatvaDatabaseQueries.getSelectAllDevices() +
          database.saatvaDatabaseQueries.getSelectActiveDevices() +
          database.saatvaDatabaseQueries.getSelectSyncState() +
          database.saatvaDatabaseQueries.getSelectOnboarding() +
          database.saatvaDatabaseQueries.getSelectConversationParticipantDevices() +
          database.saatvaDatabaseQueries.getSelectDeviceById()
    }
  }

  public override fun insertCall(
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
  ) {
    // Unlike the contact and device writes, this is a plain INSERT with no OR REPLACE, so a row
    // that breaks a table constraint raises an error instead of overwriting.
    driver.execute(
        identifier = -255_391_737,
        sql = """
            |INSERT INTO calls (
            |    call_id, type, initiator_device_id, started_at, connected_at, ended_at,
            |    end_reason, recording_ref_id, transcript_ref_id, summary_ref_id,
            |    metadata_ice_servers, metadata_sfu_endpoint, metadata_e2ee_key_fingerprint,
            |    metadata_avg_latency_ms, metadata_packet_loss_percent, metadata_jitter_ms
            |) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
            """.trimMargin(),
        parameters = 16,
    ) {
      bindString(0, call_id)
      bindLong(1, type)
      bindString(2, initiator_device_id)
      bindLong(3, started_at)
      // connected_at and ended_at are nullable, and a null binds SQL NULL, as it does for the
      // optional ref ids and metrics below.
      bindLong(4, connected_at)
      bindLong(5, ended_at)
      bindLong(6, end_reason)
      bindString(7, recording_ref_id)
      bindString(8, transcript_ref_id)
      bindString(9, summary_ref_id)
      bindString(10, metadata_ice_servers)
      bindString(11, metadata_sfu_endpoint)
      bindString(12, metadata_e2ee_key_fingerprint)
      bindDouble(13, metadata_avg_latency_ms)
      bindDouble(14, metadata_packet_loss_percent)
      bindDouble(15, metadata_jitter_ms)
    }
    notifyQueries(-255_391_737) {
          database.saatvaDatabaseQueries.getSelectCallById() +
          database.saatvaDatabaseQueries.getSelectRecentCalls() +
          database.saatvaDatabaseQueries.getSelectAllCalls()
    }
  }
}
