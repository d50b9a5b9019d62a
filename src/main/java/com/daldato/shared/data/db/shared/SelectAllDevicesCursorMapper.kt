/*
 * Converts one SQLDelight cursor row into a caller-chosen type by reading seventeen device columns
 * by index and handing them to the supplied mapper. The device identity, key material, timestamps,
 * status and seven permission columns all arrive as non-null strings or longs.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectAllDevicesCursorMapper<T : Any>(
    private val mapper: (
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
        permissions_view_audit: Long
    ) -> T
) : Function1<SqlCursor, T> {
  /**
   * Every one of the seventeen reads uses !!, so a null in any column, or a query whose select
   * order differs from indexes 0 to 16, makes this throw or mismatch fields.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getString(3)!!,
    cursor.getString(4)!!,
    cursor.getString(5)!!,
    cursor.getString(6)!!,
    cursor.getLong(7)!!,
    cursor.getLong(8)!!,
    cursor.getLong(9)!!,
    cursor.getLong(10)!!,
    cursor.getLong(11)!!,
    cursor.getLong(12)!!,
    cursor.getLong(13)!!,
    cursor.getLong(14)!!,
    cursor.getLong(15)!!,
    cursor.getLong(16)!!
  )
}
