/*
 * Converts one cursor row from a media-by-message query into a caller-chosen type T. It reads the
 * same fifteen positional columns as MediaByIdCursorMapper and forwards them to the wrapped
 * lambda.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class MediaByMessageCursorMapper<T : Any>(
  private val mapper: (
    media_id: String,
    conversation_id: String,
    message_id: String?,
    type: Long,
    mime_type: String,
    size_bytes: Long,
    sha256: ByteArray,
    encrypted_blob_uri: String,
    thumbnail_uri: String?,
    width: Long?,
    height: Long?,
    duration_ms: Long?,
    uploaded_at: Long,
    upload_status: Long,
    encryption_key: String
  ) -> T
) : Function1<SqlCursor, T> {
  /**
   * The query must select columns in exactly this order. An unexpected NULL in a !! column throws,
   * and only message_id, thumbnail_uri, width, height and duration_ms accept null.
   */
  override operator fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2),
    cursor.getLong(3)!!,
    cursor.getString(4)!!,
    cursor.getLong(5)!!,
    cursor.getBytes(6)!!,
    cursor.getString(7)!!,
    cursor.getString(8),
    cursor.getLong(9),
    cursor.getLong(10),
    cursor.getLong(11),
    cursor.getLong(12)!!,
    cursor.getLong(13)!!,
    cursor.getString(14)!!
  )
}
