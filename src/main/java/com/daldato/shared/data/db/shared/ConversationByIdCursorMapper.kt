/*
 * Turns the current SqlCursor row into a caller-chosen type R by reading sixteen conversation
 * columns and passing them to the supplied mapper. ConversationByIdMapper has matching parameter
 * types, so it can be passed in to produce Conversations.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

// Reads the row's columns in select order; non-null columns fail fast when NULL.
internal class ConversationByIdCursorMapper<R : Any>(
    private val mapper: (
        conversation_id: String,
        type: Long,
        title: String?,
        avatar_uri: String?,
        created_at: Long,
        updated_at: Long,
        created_by: String,
        last_message_id: String?,
        unread_count: Long,
        pinned: Long,
        archived: Long,
        draft: String?,
        settings_disappearing_timer_seconds: Long?,
        settings_mute_until: Long?,
        settings_notifications_enabled: Long,
        settings_save_media_to_gallery: Long,
    ) -> R,
) : Function1<SqlCursor, R> {
    /**
     * Text columns are read with getString and integer columns with getLong. Indices 2, 3, 7, 11,
     * 12 and 13 pass through as nullable, and all others are unwrapped with !!, so a NULL at index
     * 6 throws NullPointerException before mapper runs.
     */
    override fun invoke(cursor: SqlCursor): R = mapper(
        cursor.getString(0)!!,
        cursor.getLong(1)!!,
        cursor.getString(2),
        cursor.getString(3),
        cursor.getLong(4)!!,
        cursor.getLong(5)!!,
        cursor.getString(6)!!,
        cursor.getString(7),
        cursor.getLong(8)!!,
        cursor.getLong(9)!!,
        cursor.getLong(10)!!,
        cursor.getString(11),
        cursor.getLong(12),
        cursor.getLong(13),
        cursor.getLong(14)!!,
        cursor.getLong(15)!!
    )
}
