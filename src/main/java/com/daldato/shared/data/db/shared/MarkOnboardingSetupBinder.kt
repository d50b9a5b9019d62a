/*
 * Binds the setup choice, setup completion time, user id and device id to parameters 1 to 4, and
 * that order must match the statement's placeholders. The completion time is the only value that
 * may be null.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class MarkOnboardingSetupBinder(
    private val setupChoice: String,
    private val setupCompletedAt: Long?,
    private val userId: String,
    private val deviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, setupChoice)
        sqlPreparedStatement.bindLong(2, setupCompletedAt)
        sqlPreparedStatement.bindString(3, userId)
        sqlPreparedStatement.bindString(4, deviceId)
    }
}
