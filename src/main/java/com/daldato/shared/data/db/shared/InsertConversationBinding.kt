/*
 * Binds sixteen conversation values to placeholders 1 through 16 in constructor order, choosing
 * bindString or bindLong from each field's type. The indices are fixed literals, so adding a
 * column means renumbering every later bind together with the statement's placeholders.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertConversationBinding(
  private val conversation_id: String,
  private val type: Long,
  private val title: String,
  private val avatar_uri: String,
  private val created_at: Long,
  private val updated_at: Long,
  private val created_by: String,
  private val last_message_id: String,
  private val unread_count: Long,
  private val pinned: Long,
  private val archived: Long,
  private val draft: String,
  private val settings_disappearing_timer_seconds: Long?,
  private val settings_mute_until: Long?,
  private val settings_notifications_enabled: Long,
  private val settings_save_media_to_gallery: Long
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, conversation_id)
    it.bindLong(2, type)
    it.bindString(3, title)
    it.bindString(4, avatar_uri)
    it.bindLong(5, created_at)
    it.bindLong(6, updated_at)
    it.bindString(7, created_by)
    it.bindString(8, last_message_id)
    it.bindLong(9, unread_count)
    it.bindLong(10, pinned)
    it.bindLong(11, archived)
    // draft comes after the Long flags, so it is the one string bound after index 8.
    it.bindString(12, draft)
    // The timer and mute-until settings are the only nullable fields here, and both pass straight
    // to bindLong.
    it.bindLong(13, settings_disappearing_timer_seconds)
    it.bindLong(14, settings_mute_until)
    it.bindLong(15, settings_notifications_enabled)
    it.bindLong(16, settings_save_media_to_gallery)
  }
}
