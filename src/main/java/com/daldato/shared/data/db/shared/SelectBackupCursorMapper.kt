/*
 * Maps a backup metadata cursor row to a caller-chosen type by reading five columns by index and
 * passing them to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectBackupCursorMapper<T : Any>(
    private val mapper: (
        backup_id_: String,
        created_at: Long,
        device_id: String,
        size_bytes: Long,
        version: Long
    ) -> T
) : Function1<SqlCursor, T> {
  /**
   * All five columns are read with !!, so a null anywhere throws a NullPointerException.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getLong(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3)!!,
    cursor.getLong(4)!!
  )
}
