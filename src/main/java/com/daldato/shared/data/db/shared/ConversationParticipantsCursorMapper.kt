/*
 * Reads six participant columns from the current SqlCursor row and forwards them to a
 * caller-supplied mapper that produces R. ConversationParticipantsMapper fits that mapper's type
 * and yields Conversation_participants.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

// Reads the row's columns in select order; only invited_by may be NULL.
internal class ConversationParticipantsCursorMapper<R : Any>(
    private val mapper: (
        conversation_id: String,
        user_id: String,
        role: Long,
        joined_at: Long,
        invited_by: String?,
        position: Long,
    ) -> R,
) : Function1<SqlCursor, R> {
    override fun invoke(cursor: SqlCursor): R = mapper(
        cursor.getString(0)!!,
        cursor.getString(1)!!,
        cursor.getLong(2)!!,
        cursor.getLong(3)!!,
        cursor.getString(4),
        cursor.getLong(5)!!
    )
}
