/*
 * Carries one joined row: a user's photo record with its attachment metadata (MIME type, byte
 * size, sha256 string, upload time), an is_current value stored as a Long, and the user's display
 * name.
 */
package com.daldato.shared.data.db

public data class SelectCurrentPhotoByUserWithDetails(
  public val user_id: String,
  public val photo_id: String,
  public val attachment_id: String,
  public val mime_type: String,
  public val size_bytes: Long,
  public val sha256: String,
  public val uploaded_at: Long,
  public val is_current: Long,
  public val display_name: String,
) {
  /**
   * Prints every column on its own labelled line, trimmed at each | margin marker.
   */
  public override fun toString(): String = """
  |SelectCurrentPhotoByUserWithDetails [
  |  user_id: $user_id
  |  photo_id: $photo_id
  |  attachment_id: $attachment_id
  |  mime_type: $mime_type
  |  size_bytes: $size_bytes
  |  sha256: $sha256
  |  uploaded_at: $uploaded_at
  |  is_current: $is_current
  |  display_name: $display_name
  |]
  """.trimMargin()
}
