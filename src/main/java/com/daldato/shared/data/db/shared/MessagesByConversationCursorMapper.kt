/*
 * Maps a row of a messages-by-conversation query into a caller-chosen type T. It reads the same
 * twenty-two positional columns as MessageByIdCursorMapper and forwards them unchanged to the
 * wrapped lambda, for example MessageByIdRowMapper to get Messages.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class MessagesByConversationCursorMapper<T : Any>(
  private val mapper: (
    message_id: String,
    conversation_id: String,
    sender_device_id: String,
    sent_at: Long,
    received_at: Long,
    envelope: ByteArray,
    plaintext_cache_content: String?,
    plaintext_cache_media_refs: String?,
    plaintext_cache_encrypted_with: String?,
    type: Long,
    status: Long,
    reply_to: String?,
    edit_revision: Long,
    disappearing_timer_seconds: Long?,
    deleted_at: Long?,
    deleted_scope: Long?,
    synced: Long,
    reactions: String,
    metadata_mentions: String,
    metadata_links: String,
    metadata_hashtags: String,
    metadata_language_hints: String
  ) -> T
) : Function1<SqlCursor, T> {
  /**
   * A NULL in any !! column, for example synced at index 16, throws NullPointerException. Nullable
   * columns such as deleted_at at index 14 reach the lambda as null for messages that were never
   * deleted.
   */
  override operator fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3)!!,
    cursor.getLong(4)!!,
    cursor.getBytes(5)!!,
    cursor.getString(6),
    cursor.getString(7),
    cursor.getString(8),
    cursor.getLong(9)!!,
    cursor.getLong(10)!!,
    cursor.getString(11),
    cursor.getLong(12)!!,
    cursor.getLong(13),
    cursor.getLong(14),
    cursor.getLong(15),
    cursor.getLong(16)!!,
    cursor.getString(17)!!,
    cursor.getString(18)!!,
    cursor.getString(19)!!,
    cursor.getString(20)!!,
    cursor.getString(21)!!
  )
}
