/*
 * Holds one media reference record as immutable values, several of them nullable. The overridden
 * toString lays out every property on its own line and prints the hash bytes by their content.
 */
package com.daldato.shared.data.db

/**
 * The generated equals and hashCode compare the sha256 ByteArray by reference, so two records with
 * identical hash bytes in separate arrays are unequal.
 */
public data class Media_refs(
  public val media_id: String,
  public val conversation_id: String,
  public val message_id: String?,
  public val type: Long,
  public val mime_type: String,
  public val size_bytes: Long,
  public val sha256: ByteArray,
  public val encrypted_blob_uri: String,
  public val thumbnail_uri: String?,
  public val width: Long?,
  public val height: Long?,
  public val duration_ms: Long?,
  public val uploaded_at: Long,
  public val upload_status: Long,
  public val encryption_key: String,
) {
  override fun toString(): String = """
  |Media_refs [
  |  media_id: $media_id
  |  conversation_id: $conversation_id
  |  message_id: $message_id
  |  type: $type
  |  mime_type: $mime_type
  |  size_bytes: $size_bytes
  |  sha256: ${sha256.contentToString()}
  |  encrypted_blob_uri: $encrypted_blob_uri
  |  thumbnail_uri: $thumbnail_uri
  |  width: $width
  |  height: $height
  |  duration_ms: $duration_ms
  |  uploaded_at: $uploaded_at
  |  upload_status: $upload_status
  |  encryption_key: $encryption_key
  |]
  """.trimMargin()
}
