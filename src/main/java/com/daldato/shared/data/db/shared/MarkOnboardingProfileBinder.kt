/*
 * Binds the profile completion time, user id and device id to parameters 1 to 3, in the order the
 * statement expects, and the time may be null because bindLong takes a nullable Long.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class MarkOnboardingProfileBinder(
    private val profileCompletedAt: Long?,
    private val userId: String,
    private val deviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindLong(1, profileCompletedAt)
        sqlPreparedStatement.bindString(2, userId)
        sqlPreparedStatement.bindString(3, deviceId)
    }
}
