/*
 * Turns the current cursor row into a value through a supplied mapper, reading six columns by
 * position. Only the payload in column 3 may be null, and a NULL in any other column throws.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SyncOperationByIdCursorMapper(
  private val mapper: (
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String
  ) -> Any
) : (SqlCursor) -> Any {
  override fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2)!!,
    cursor.getBytes(3),
    cursor.getLong(4)!!,
    cursor.getString(5)!!
  )
}
