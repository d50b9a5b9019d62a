/*
 * Builds a Profile_photos from eight column values passed straight to its constructor, in the same
 * order the by-id cursor mapper reads them from the row.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Profile_photos

private object PhotoByIdRowMapper : Function8<String, String, String, String, Long, String,
        Long, Long, Profile_photos> {
  override fun invoke(
    user_id_: String,
    photo_id_: String,
    attachment_id: String,
    mime_type: String,
    size_bytes: Long,
    sha256: String,
    uploaded_at: Long,
    is_current: Long,
  ): Profile_photos = Profile_photos(user_id_, photo_id_, attachment_id, mime_type, size_bytes,
      sha256, uploaded_at, is_current)
}
