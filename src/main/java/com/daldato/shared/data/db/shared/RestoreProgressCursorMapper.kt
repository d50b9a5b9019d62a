package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

// Reads the id, reference and sql_complete columns and hands them to the mapper.
internal class RestoreProgressCursorMapper<T>(
    private val mapper: (id: Long, reference: String, sql_complete: Long) -> T,
) : Function1<SqlCursor, T> {
    /**
     * The not-null assertions throw if any of the three columns comes back null.
     */
    override fun invoke(cursor: SqlCursor): T =
        mapper(
            cursor.getLong(0)!!,
            cursor.getString(1)!!,
            cursor.getLong(2)!!,
        )
}
