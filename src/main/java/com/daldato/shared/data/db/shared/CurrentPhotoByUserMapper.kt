/*
 * Builds a Profile_photos value from eight photo column values, forwarded in the order received.
 * is_current arrives as a Long and is stored unchanged, with no conversion to Boolean.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Profile_photos

internal object CurrentPhotoByUserMapper : Function8<String, String, String, String, Long,
    String, Long, Long,
    Profile_photos> {
    override fun invoke(
        user_id_: String,
        photo_id: String,
        attachment_id: String,
        mime_type: String,
        size_bytes: Long,
        sha256: String,
        uploaded_at: Long,
        is_current: Long,
    ): Profile_photos = Profile_photos(
        user_id_,
        photo_id,
        attachment_id,
        mime_type,
        size_bytes,
        sha256,
        uploaded_at,
        is_current
    )
}
