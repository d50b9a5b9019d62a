/*
 * Binds the new language value to placeholder 1 and the user id to placeholder 2, matching the
 * update statement's order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SaveAccountLanguageBinder(
    private val settingsLanguage: Long,
    private val userId: String,
) : Function1<SqlPreparedStatement, Unit> {
    public override fun invoke(execute: SqlPreparedStatement): Unit {
      execute.bindLong(1, settingsLanguage)
      execute.bindString(2, userId)
    }
}
