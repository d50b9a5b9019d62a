package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

import kotlin.jvm.functions.Function1

/**
 * Reads a media row by position. message_id, key_blob and the three timestamps may be NULL; the
 * other columns are required.
 */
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
   * encryption_metadata is read as bytes while key_blob is read as a String; a NULL in a required
   * column throws NullPointerException.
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
}
