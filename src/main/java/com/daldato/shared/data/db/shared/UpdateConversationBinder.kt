/*
 * Binds sixteen conversation values to a prepared statement's 1-based parameters when applied as a
 * (SqlPreparedStatement) -> Unit; every value is fixed at construction.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateConversationBinder(
  private val type: Long,
  private val title: String,
  private val avatarUri: String,
  private val createdAt: Long,
  private val updatedAt: Long,
  private val createdBy: String,
  private val lastMessageId: String,
  private val unreadCount: Long,
  private val pinned: Long,
  private val archived: Long,
  private val draft: String,
  private val settingsDisappearingTimerSeconds: Long?,
  private val settingsMuteUntil: Long?,
  private val settingsNotificationsEnabled: Long,
  private val settingsSaveMediaToGallery: Long,
  private val conversationId: String
) : (SqlPreparedStatement) -> Unit {
  /**
   * Index order must match the statement's placeholders exactly, so moving one field means
   * renumbering each field after it.
   */
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindLong(1, type)
    execute.bindString(2, title)
    execute.bindString(3, avatarUri)
    execute.bindLong(4, createdAt)
    execute.bindLong(5, updatedAt)
    execute.bindString(6, createdBy)
    execute.bindString(7, lastMessageId)
    execute.bindLong(8, unreadCount)
    execute.bindLong(9, pinned)
    execute.bindLong(10, archived)
    execute.bindString(11, draft)
    // The two settings timers are Long? and reach bindLong as they are; the other settings flags
    // are non-null Long.
    execute.bindLong(12, settingsDisappearingTimerSeconds)
    execute.bindLong(13, settingsMuteUntil)
    execute.bindLong(14, settingsNotificationsEnabled)
    execute.bindLong(15, settingsSaveMediaToGallery)
    // conversationId is bound last, at 16.
    execute.bindString(16, conversationId)
  }
}
