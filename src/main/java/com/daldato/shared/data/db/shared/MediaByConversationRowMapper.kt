/*
 * Maps one cursor row describing a media record into a caller-chosen type by reading fifteen
 * columns. Its companion is a fifteen-argument function that builds Media_refs and can serve as
 * that mapper.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Media_refs
import com.squareup.sqldelight.db.SqlCursor


internal class MediaByConversationRowMapper<out T : Any>(
  private val mapper: (
    id: String,
    conversation_id: String,
    message_id: String?,
    blob_type: Long,
    sha256: String,
    blob_size: Long,
    encryption_metadata: ByteArray,
    storage_uri: String,
    key_blob: String?,
    expires_at: Long?,
    sent_at: Long?,
    received_at: Long?,
    status: Long,
    retry_count: Long,
    object_key: String
  ) -> T
) : Function1<SqlCursor, T> {
  /**
   * Columns 2, 8, 9, 10 and 11 (message_id, key_blob, expires_at, sent_at, received_at) are read
   * without !! and may be null, while every other column throws on null. Column 6 is read as
   * bytes, not a string.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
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

  /**
   * Values are forwarded purely by position, so argument names play no part. The companion's
   * fifteen types line up one for one with the row mapper's, so the companion fits its mapper
   * argument.
   */
  companion object : Function15<String, String, String?, Long, String, Long, ByteArray, String, String?, Long?, Long?, Long?, Long, Long, String, Media_refs> {
    // Passes all fifteen values to the Media_refs constructor in the order received, keeping the
    // nullability of message_id and the four optional fields that follow.
    override operator fun invoke(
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
      encryption_key: String,
    ): Media_refs = Media_refs(
      media_id,
      conversation_id,
      message_id,
      type,
      mime_type,
      size_bytes,
      sha256,
      encrypted_blob_uri,
      thumbnail_uri,
      width,
      height,
      duration_ms,
      uploaded_at,
      upload_status,
      encryption_key
    )
  }
}
