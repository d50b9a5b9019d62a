/*
 * Hands the five columns of an outbound-queue row to the supplied mapper by position: id, payload
 * bytes, attempts, next_retry_at and created_at. Every column is required, so any NULL makes !!
 * throw.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class PendingOutboundQueueCursorMapper(
  private val mapper: (
    id: String,
    payload: ByteArray,
    attempts: Long,
    next_retry_at: Long,
    created_at: Long,
  ) -> Any,
) : (SqlCursor) -> Any {
  override fun invoke(cursor: SqlCursor): Any {
    return mapper(
      cursor.getString(0)!!,
      cursor.getBytes(1)!!,
      cursor.getLong(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4)!!
    )
  }
}
