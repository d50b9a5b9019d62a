/*
 * Maps a sync operation cursor row to a caller-chosen type by reading six columns by index and
 * passing them to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectAllSyncOperationsCursorMapper<T : Any>(
    private val mapper: (
        operation_id: String,
        type: Long,
        target_id: String,
        payload: ByteArray?,
        timestamp: Long,
        acknowledged_by: String
    ) -> T
) : Function1<SqlCursor, T> {
  /**
   * Only payload, read as bytes at index 3, may be null; the other five reads use !! and throw on
   * null.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2)!!,
    cursor.getBytes(3),
    cursor.getLong(4)!!,
    cursor.getString(5)!!
  )
}
