package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

// Reads the row's columns in select order; all columns are required.
internal class ConversationParticipantDevicesCursorMapper<R : Any>(
    private val mapper: (
        conversation_id: String,
        user_id: String,
        device_id: String,
        position: Long,
    ) -> R,
) : Function1<SqlCursor, R> {
    /**
     * Any NULL column throws NullPointerException; three adjacent String columns mean a select
     * reorder swaps ids without a type error.
     */
    override fun invoke(cursor: SqlCursor): R = mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getLong(3)!!
    )
}
