/*
 * Builds a Media_refs from fifteen column values, giving MediaByMessageCursorMapper a mapper
 * lambda whose parameter types match its own.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Media_refs

object MediaByMessageRowMapper : Function15<String, String, String?, Long, String, Long, ByteArray, String, String?, Long?, Long?, Long?, Long, Long, String, Media_refs> {
  /**
   * Values pass straight through in parameter order, and nullable ones such as message_id and
   * width stay null rather than getting defaults.
   */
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
