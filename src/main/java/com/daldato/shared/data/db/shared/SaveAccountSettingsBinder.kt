/*
 * Binds ten account settings values to placeholders 1 through 10 of an update statement, with
 * userId last.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SaveAccountSettingsBinder(
    private val language: Long,
    private val theme: String,
    private val notifications: Long,
    private val autoDownload: Long,
    private val disappearingTimer: Long?,
    private val discovery: Long,
    private val callNotifications: Long,
    private val backup: Long,
    private val reducedMotion: Long,
    private val userId: String,
) : Function1<SqlPreparedStatement, Unit> {
    /**
     * Order matters here: swapping two Long binds still type-checks, yet it writes the wrong
     * columns. Only disappearingTimer may be null, and it is passed to bindLong as is.
     */
    public override fun invoke(execute: SqlPreparedStatement): Unit {
      execute.bindLong(1, language)
      execute.bindString(2, theme)
      execute.bindLong(3, notifications)
      execute.bindLong(4, autoDownload)
      execute.bindLong(5, disappearingTimer)
      execute.bindLong(6, discovery)
      execute.bindLong(7, callNotifications)
      execute.bindLong(8, backup)
      execute.bindLong(9, reducedMotion)
      execute.bindString(10, userId)
    }
}
