/*
 * Converts one row of a SQLDelight cursor into a caller-chosen type by reading sixteen
 * conversation columns by position and passing them, in that order, to the mapper function given
 * at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectAllConversationsCursorMapper<T : Any>(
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
        settings_save_media_to_gallery: Long
    ) -> T
) : Function1<SqlCursor, T> {
  /**
   * Indexes 0 to 15 must follow the query's column order; columns read with !! throw a
   * NullPointerException on a null value, while title, avatar_uri, last_message_id, draft and the
   * two nullable settings columns pass null through.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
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
