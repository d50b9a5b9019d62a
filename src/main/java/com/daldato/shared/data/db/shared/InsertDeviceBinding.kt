/*
 * Binds seventeen device values to placeholders 1 through 17 in constructor order. The ids, the
 * name and the three key fields go through bindString, while the timestamps, platform, status and
 * permission fields go through bindLong. None of the fields is nullable.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertDeviceBinding(
  private val device_id: String,
  private val user_id: String,
  private val platform: Long,
  private val device_name: String,
  private val identity_key_public: String,
  private val signed_pre_key_public: String,
  private val pre_key_bundle: String,
  private val linked_at: Long,
  private val last_active_at: Long,
  private val status: Long,
  private val permissions_send_messages: Long,
  private val permissions_receive_calls: Long,
  private val permissions_sync_history: Long,
  private val permissions_manage_contacts: Long,
  private val permissions_manage_devices: Long,
  private val permissions_change_recovery: Long,
  private val permissions_view_audit: Long
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, device_id)
    it.bindString(2, user_id)
    it.bindLong(3, platform)
    it.bindString(4, device_name)
    // The three key fields are held as strings, not byte arrays, so they are bound with
    // bindString.
    it.bindString(5, identity_key_public)
    it.bindString(6, signed_pre_key_public)
    it.bindString(7, pre_key_bundle)
    it.bindLong(8, linked_at)
    it.bindLong(9, last_active_at)
    it.bindLong(10, status)
    // The seven permission fields fill indices 11 to 17 in a fixed sequence. Reordering them here
    // without changing the statement would store each value in a different column.
    it.bindLong(11, permissions_send_messages)
    it.bindLong(12, permissions_receive_calls)
    it.bindLong(13, permissions_sync_history)
    it.bindLong(14, permissions_manage_contacts)
    it.bindLong(15, permissions_manage_devices)
    it.bindLong(16, permissions_change_recovery)
    it.bindLong(17, permissions_view_audit)
  }
}
