/*
 * Holds one profile photo row as an immutable value with a multi-line toString.
 */
package com.daldato.shared.data.db

data class Profile_photos(
  val user_id: String,
  val photo_id: String,
  val attachment_id: String,
  val mime_type: String,
  val size_bytes: Long,
  val sha256: String,
  val uploaded_at: Long,
  val is_current: Long,
) {
  /**
   * trimMargin strips everything up to each '|' and the blank first and last lines.
   */
  override fun toString(): String = """
  |Profile_photos [
  |  user_id: $user_id
  |  photo_id: $photo_id
  |  attachment_id: $attachment_id
  |  mime_type: $mime_type
  |  size_bytes: $size_bytes
  |  sha256: $sha256
  |  uploaded_at: $uploaded_at
  |  is_current: $is_current
  |]
  """.trimMargin()
}
