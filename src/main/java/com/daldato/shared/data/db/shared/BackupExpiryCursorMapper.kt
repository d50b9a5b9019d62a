package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

/**
 * SQLDelight cursor mapper for `backupExpiry` queries.
 * Reads a cursor row and passes its columns to [mapper].
 */
internal class BackupExpiryCursorMapper<out T : Any>(
    private val mapper: (message_id: String, peer_device_id: String, expires_at: Long, expired_at: Long?) -> T,
) : (SqlCursor) -> T {
    /**
     * Columns are read by 0-based index, unlike the 1-based binders; the !! calls throw on NULL
     * for the three required columns.
     */
    override fun invoke(cursor: SqlCursor): T {
        return mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getLong(2)!!,
            cursor.getLong(3)
        )
    }
}
