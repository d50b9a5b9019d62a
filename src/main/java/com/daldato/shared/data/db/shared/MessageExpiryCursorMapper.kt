/*
 * Reads four positional columns from a cursor, where only expired_at may be null, and returns the
 * wrapped lambda's result typed as Any.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class MessageExpiryCursorMapper(
  private val mapper: (
    message_id: String,
    peer_device_id: String,
    expires_at: Long,
    expired_at: Long?
  ) -> Any
) : Function1<SqlCursor, Any> {
  override operator fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getLong(3)
  )
}
