/*
 * Reads eight profile-photo columns by position and passes them to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class PhotoByHashCursorMapper(
  private val mapper: (
    user_id: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ) -> Any,
) : (SqlCursor) -> Any {
  override fun invoke(cursor: SqlCursor): Any {
    // All eight columns are required, so a NULL anywhere makes !! throw; is_current is read with
    // getLong and reaches the mapper as a Long, not a Boolean.
    return mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getString(3)!!,
      cursor.getLong(4)!!,
      cursor.getString(5)!!,
      cursor.getLong(6)!!,
      cursor.getLong(7)!!
    )
  }
}
