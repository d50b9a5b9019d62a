/*
 * Binds the blocker and blocked user ids to parameters 1 and 2, in the same order PutBlockBinder
 * uses for its first two parameters.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class RemoveBlockBinder(
    private val blockerUserId: String,
    private val blockedUserId: String,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, blockerUserId)
        sqlPreparedStatement.bindString(2, blockedUserId)
    }
}
