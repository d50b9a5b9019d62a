/*
 * Records one action on a user's profile photo, naming the photo, its attachment, the action
 * string and when it happened, with a multi-line toString.
 */
package com.daldato.shared.data.db

data class Profile_photo_history(
    val user_id: String,
    val photo_id: String,
    val attachment_id: String,
    val action: String,
    val performed_at: Long,
) {
    override fun toString(): String = """
  |Profile_photo_history [
  |  user_id: $user_id
  |  photo_id: $photo_id
  |  attachment_id: $attachment_id
  |  action: $action
  |  performed_at: $performed_at
  |]
  """.trimMargin()
}
