/*
 * Reads one sync-operation row by column position and hands the six values to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class PendingSyncOperationsCursorMapper(
  private val mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ) -> Any,
) : (SqlCursor) -> Any {
  override fun invoke(cursor: SqlCursor): Any {
    // Only column 3, payload, may be NULL; a NULL in any other column makes !! throw, and type
    // stays a raw Long.
    return mapper(
      cursor.getString(0)!!,
      cursor.getLong(1)!!,
      cursor.getString(2)!!,
      cursor.getBytes(3),
      cursor.getLong(4)!!,
      cursor.getString(5)!!
    )
  }
}
