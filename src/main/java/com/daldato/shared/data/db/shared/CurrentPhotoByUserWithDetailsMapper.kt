/*
 * Builds a SelectCurrentPhotoByUserWithDetails value from nine values: the eight profile-photo
 * fields followed by display_name. It fits the mapper type of
 * CurrentPhotoByUserWithDetailsCursorMapper, so that reader can produce this type directly.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.SelectCurrentPhotoByUserWithDetails

internal object CurrentPhotoByUserWithDetailsMapper : Function9<String, String, String, String,
    Long, String, Long, Long, String, SelectCurrentPhotoByUserWithDetails> {
    override fun invoke(
        user_id_: String,
        photo_id: String,
        attachment_id: String,
        mime_type: String,
        size_bytes: Long,
        sha256: String,
        uploaded_at: Long,
        is_current: Long,
        display_name: String,
    ): SelectCurrentPhotoByUserWithDetails = SelectCurrentPhotoByUserWithDetails(
        user_id_,
        photo_id,
        attachment_id,
        mime_type,
        size_bytes,
        sha256,
        uploaded_at,
        is_current,
        display_name
    )
}
