/*
 * Reads the sixteen columns of a pinned-conversation row by position and hands them to the
 * supplied mapper, which decides the result type.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private class PinnedConversationsCursorMapper(
  private val mapper: (
    conversation_id: String,
    is_group: Long,
    title: String?,
    avatar_media_id: String?,
    last_unread_count: Long,
    updated_at: Long,
    last_message_preview: String,
    last_message_at: String?,
    unread_count: Long,
    draft_present: Long,
    is_pinned: Long,
    muted_until: String?,
    is_blocked: Long?,
    can_chat: Long?,
    is_archived: Long,
    hidden_from_list: Long,
  ) -> Any,
) : (SqlCursor) -> Any {
  override fun invoke(cursor: SqlCursor): Any {
    // Nullable columns are 2, 3, 7, 11, 12 and 13 (title, avatar_media_id, last_message_at,
    // muted_until, is_blocked, can_chat); every other column uses !!, so a NULL there throws.
    // Flags such as is_group and is_pinned arrive as Long values, while last_message_at and
    // muted_until are read as Strings although updated_at is a Long.
    return mapper(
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
}
