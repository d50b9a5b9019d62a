/*
 * Maps a profile-photo row joined with a display name into a caller-chosen R. The first eight
 * columns keep the order and types of CurrentPhotoByUserCursorMapper, and index 8 adds
 * display_name.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

// Reads the row's columns in select order; all columns are required.
internal class CurrentPhotoByUserWithDetailsCursorMapper<R : Any>(
    private val mapper: (
        user_id: String,
        photo_id: String,
        attachment_id: String,
        mime_type: String,
        size_bytes: Long,
        sha256: String,
        uploaded_at: Long,
        is_current: Long,
        display_name: String,
    ) -> R,
) : Function1<SqlCursor, R> {
    /**
     * Arguments are read left to right, so a NULL display_name at index 8 throws only after the
     * other eight columns have been read.
     */
    override fun invoke(cursor: SqlCursor): R = mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getLong(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6)!!,
        cursor.getLong(7)!!,
        cursor.getString(8)!!
    )
}
