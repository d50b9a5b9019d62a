/*
 * Reads one account settings row from a SQLDelight cursor into a caller-chosen type T. The
 * constructor takes a 19-argument function. invoke reads columns 0 through 18 in order and passes
 * them to that function, so the query's column order must match these indices exactly.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class AccountSettingsCursorMapper<T : Any>(
    private val mapper: (
      user_id: String,
      display_name: String,
      avatar_media_id: String?,
      theme: String,
      region: String?,
      settings_language: Long,
      settings_notifications: Long,
      settings_downloads: Long,
      settings_discovery: Long,
      settings_call_notifications: Long,
      settings_backup: Long,
      settings_timer: Long?,
      status: String,
      status_message: String?,
      created_at: Long,
      updated_at: Long,
      revision: Long,
      synced_at: Long,
      version: Long
    ) -> T
) : Function1<SqlCursor, T> {
    /**
     * Columns read without !! (avatar media id, region, timer, status message) may be null. Every
     * other column must be non-null, or its !! throws NullPointerException before the mapper runs.
     */
    public override fun invoke(cursor: SqlCursor): T {
      val userId = cursor.getString(0)!!
      val displayName = cursor.getString(1)!!
      val avatarMediaId = cursor.getString(2)
      val theme = cursor.getString(3)!!
      val region = cursor.getString(4)
      val settingsLanguage = cursor.getLong(5)!!
      val settingsNotifications = cursor.getLong(6)!!
      val settingsDownloads = cursor.getLong(7)!!
      val settingsDiscovery = cursor.getLong(8)!!
      val settingsCallNotifications = cursor.getLong(9)!!
      val settingsBackup = cursor.getLong(10)!!
      val settingsTimer = cursor.getLong(11)
      val status = cursor.getString(12)!!
      val statusMessage = cursor.getString(13)
      val createdAt = cursor.getLong(14)!!
      val updatedAt = cursor.getLong(15)!!
      val revision = cursor.getLong(16)!!
      val syncedAt = cursor.getLong(17)!!
      val version = cursor.getLong(18)!!
      // Arguments go out in the order they were read, so column 11 reaches the settings_timer
      // parameter.
      return mapper(userId, displayName, avatarMediaId, theme, region, settingsLanguage,
          settingsNotifications, settingsDownloads, settingsDiscovery, settingsCallNotifications,
          settingsBackup, settingsTimer, status, statusMessage, createdAt, updatedAt, revision,
          syncedAt, version)
    }
}
