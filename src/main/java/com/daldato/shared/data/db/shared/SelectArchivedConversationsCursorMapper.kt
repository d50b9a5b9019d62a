/*
 * Converts one cursor row into a caller-chosen type using the same sixteen-column conversation
 * layout as SelectAllConversationsCursorMapper, reading each column by index and handing the
 * values to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectArchivedConversationsCursorMapper<T : Any>(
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
   * Indexes 0 to 15 must match the select order; reads with !! throw on null, while title,
   * avatar_uri, last_message_id, draft and the disappearing-timer and mute-until settings may be
   * null.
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
