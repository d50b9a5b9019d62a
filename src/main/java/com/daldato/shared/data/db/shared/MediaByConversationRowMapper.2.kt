package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Media_refs
import kotlin.jvm.functions.Function15

/**
 * Builds a Media_refs row from the fifteen column values in the same order as the constructor.
 * Keep the parameter order in step with both the table columns and Media_refs, or values would
 * land in the wrong fields.
 */
object MediaByConversationRowMapper : Function15<String, String, String?, Long, String, Long, ByteArray, String, String?, Long?, Long?, Long?, Long, Long, String, Media_refs> {
  /**
   * Each argument is passed straight through unchanged, so nullability here must match Media_refs
   * exactly; only message_id, thumbnail_uri, width, height and duration_ms may be null.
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
