/*
 * Binds a user id and two privacy settings to parameters 1 to 3. Both settings are Long values, so
 * a flag like readReceiptsEnabled must already be a number when the binder is built.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class PutPrivacyBinder(
    private val userId: String,
    private val lastSeenVisibility: Long,
    private val readReceiptsEnabled: Long,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, userId)
        sqlPreparedStatement.bindLong(2, lastSeenVisibility)
        sqlPreparedStatement.bindLong(3, readReceiptsEnabled)
    }
}
