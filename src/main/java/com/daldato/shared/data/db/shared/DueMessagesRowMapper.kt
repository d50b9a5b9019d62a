/*
 * Reads four columns from one cursor row and hands them to a caller-supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor


internal class DueMessagesRowMapper<out T : Any>(
  private val mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?
  ) -> T
) : Function1<SqlCursor, T> {
  /**
   * Columns 0 to 2 throw on null; column 3, expired_at, may be null.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getLong(3)
  )
}
