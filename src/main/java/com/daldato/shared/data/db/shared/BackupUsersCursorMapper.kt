package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

/**
 * SQLDelight cursor mapper for `backupUsers` queries.
 * Reads a cursor row and passes its columns to [mapper].
 */
internal class BackupUsersCursorMapper<out T : Any>(
    private val mapper: (user_id: String, phone_number_hash: String, display_name: String) -> T,
) : (SqlCursor) -> T {
    /**
     * All three columns are asserted non-null with !!, so a NULL in any of them throws instead of
     * mapping.
     */
    override fun invoke(cursor: SqlCursor): T {
        return mapper(
            cursor.getString(0)!!,
            cursor.getString(1)!!,
            cursor.getString(2)!!
        )
    }
}
