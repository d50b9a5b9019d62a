/*
 * Maps one cursor row to a type the caller chooses by reading six columns in order, including a
 * byte blob in column 2. Every column is asserted non-null, so any NULL throws
 * NullPointerException.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SyncStateCursorMapper(
  private val mapper: (
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    last_synced_at: Long,
    pending_operations: String
  ) -> Any
) : (SqlCursor) -> Any {
  override fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getBytes(2)!!,
    cursor.getString(3)!!,
    cursor.getLong(4)!!,
    cursor.getString(5)!!
  )
}
