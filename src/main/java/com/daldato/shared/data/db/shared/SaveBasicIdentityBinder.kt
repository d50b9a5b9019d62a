/*
 * Binds display name, language, update time and user id to placeholders 1 to 4, so the statement's
 * placeholders must follow that order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SaveBasicIdentityBinder(
    private val displayName: String,
    private val settingsLanguage: Long,
    private val updatedAt: Long,
    private val userId: String,
) : Function1<SqlPreparedStatement, Unit> {
    public override fun invoke(execute: SqlPreparedStatement): Unit {
      execute.bindString(1, displayName)
      execute.bindLong(2, settingsLanguage)
      execute.bindLong(3, updatedAt)
      execute.bindString(4, userId)
    }
}
