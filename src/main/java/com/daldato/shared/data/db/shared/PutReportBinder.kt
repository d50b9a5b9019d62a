/*
 * Binds the reporter id, reported id, reason text and report time to parameters 1 to 4. The three
 * strings share a type, so only their position keeps them apart, and the compiler cannot catch a
 * swap.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class PutReportBinder(
    private val reporterUserId: String,
    private val reportedUserId: String,
    private val reason: String,
    private val reportedAt: Long,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, reporterUserId)
        sqlPreparedStatement.bindString(2, reportedUserId)
        sqlPreparedStatement.bindString(3, reason)
        sqlPreparedStatement.bindLong(4, reportedAt)
    }
}
