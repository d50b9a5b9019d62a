/*
 * Maps one message search row from a SQLDelight cursor to a caller-chosen type T. It reads 22
 * columns by fixed index and passes them, in the same order, to the mapper given to the
 * constructor. MessagesFactory has the matching 22-argument shape, so passing it yields Messages
 * objects. The query must select columns in exactly this order, or values land in the wrong
 * parameters.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SearchMessagesCursorMapper<T : Any>(
    private val mapper: (
      message_id: String,
      conversation_id_: String,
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
    public override fun invoke(cursor: SqlCursor): T {
      val messageId = cursor.getString(0)!!
      val conversationId = cursor.getString(1)!!
      val senderDeviceId = cursor.getString(2)!!
      val sentAt = cursor.getLong(3)!!
      val receivedAt = cursor.getLong(4)!!
      // Column 5 is read as raw bytes and, like the other !! columns, must be non-null.
      val envelope = cursor.getBytes(5)!!
      // Columns 6 to 8 are read without !!, so a SQL NULL reaches the mapper as a Kotlin null.
      val plaintextCacheContent = cursor.getString(6)
      val plaintextCacheMediaRefs = cursor.getString(7)
      val plaintextCacheEncryptedWith = cursor.getString(8)
      val type = cursor.getLong(9)!!
      val status = cursor.getLong(10)!!
      val replyTo = cursor.getString(11)
      val editRevision = cursor.getLong(12)!!
      // Columns 13 to 15 are nullable too, so a missing timer, deletion time or deletion scope
      // arrives as null rather than throwing.
      val disappearingTimerSeconds = cursor.getLong(13)
      val deletedAt = cursor.getLong(14)
      val deletedScope = cursor.getLong(15)
      val synced = cursor.getLong(16)!!
      val reactions = cursor.getString(17)!!
      val metadataMentions = cursor.getString(18)!!
      val metadataLinks = cursor.getString(19)!!
      val metadataHashtags = cursor.getString(20)!!
      val metadataLanguageHints = cursor.getString(21)!!
      return mapper(messageId, conversationId, senderDeviceId, sentAt, receivedAt, envelope,
          plaintextCacheContent, plaintextCacheMediaRefs, plaintextCacheEncryptedWith, type, status,
          replyTo, editRevision, disappearingTimerSeconds, deletedAt, deletedScope, synced,
          reactions, metadataMentions, metadataLinks, metadataHashtags, metadataLanguageHints)
    }
}
