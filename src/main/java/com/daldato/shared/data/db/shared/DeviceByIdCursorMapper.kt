/*
 * Reads seventeen device columns from the current SqlCursor row and passes them to a mapper whose
 * parameters are unnamed. Only position and type tie each value to its column.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

// Reads the row's columns in select order; all columns are required.
internal class DeviceByIdCursorMapper<R : Any>(
    private val mapper: (
        String,
        String,
        Long,
        String,
        String,
        String,
        String,
        Long,
        Long,
        Long,
        Long,
        Long,
        Long,
        Long,
        Long,
        Long,
        Long,
    ) -> R,
) : Function1<SqlCursor, R> {
    /**
     * Indices 0, 1 and 3 to 6 are Strings, and indices 2 and 7 to 16 are Longs. Arguments are
     * evaluated left to right, so a NULL at index 5 throws NullPointerException after five reads,
     * and mapper is never called.
     */
    override fun invoke(cursor: SqlCursor): R = mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getLong(2)!!,
        cursor.getString(3)!!,
        cursor.getString(4)!!,
        cursor.getString(5)!!,
        cursor.getString(6)!!,
        cursor.getLong(7)!!,
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10)!!,
        cursor.getLong(11)!!,
        cursor.getLong(12)!!,
        cursor.getLong(13)!!,
        cursor.getLong(14)!!,
        cursor.getLong(15)!!,
        cursor.getLong(16)!!
    )
}
