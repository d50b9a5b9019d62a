/*
 * Assembles a Profile_photos from eight column values, in the same order as the photo cursor
 * mapper reads them; since four of the first six are Strings, swapping two would still compile yet
 * mix up fields.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Profile_photos

private object PhotoByHashRowMapper : Function8<String, String, String, String, Long, String,
        Long, Long, Profile_photos> {
  override fun invoke(
    user_id_: String,
    photo_id: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256_: String,
    uploaded_at: Long,
    is_current: Long,
  ): Profile_photos = Profile_photos(user_id_, photo_id, attachment_id, mime_type, size_bytes,
      sha256_, uploaded_at, is_current)
}
