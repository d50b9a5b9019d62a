/*
 * Maps the current SqlCursor row of an eight-column profile-photo result into a caller-chosen R
 * through the supplied mapper. CurrentPhotoByUserMapper fits that mapper and yields
 * Profile_photos.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

// Reads the row's columns in select order; all columns are required.
internal class CurrentPhotoByUserCursorMapper<R : Any>(
    private val mapper: (
        user_id: String,
        photo_id: String,
        attachment_id: String,
        mime_type: String,
        size_bytes: Long,
        sha256: String,
        uploaded_at: Long,
        is_current: Long,
    ) -> R,
) : Function1<SqlCursor, R> {
    /**
     * Columns 4, 6 and 7 are read as Long and the rest as String. A NULL in any of them throws
     * before mapper is called.
     */
    override fun invoke(cursor: SqlCursor): R = mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getString(3)!!,
        cursor.getLong(4)!!,
        cursor.getString(5)!!,
        cursor.getLong(6)!!,
        cursor.getLong(7)!!
    )
}
