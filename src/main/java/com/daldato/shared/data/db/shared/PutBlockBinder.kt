/*
 * Binds the blocker id, blocked id and block time to parameters 1 to 3. Both ids are Strings, so
 * swapping them still compiles but binds each user to the wrong position.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class PutBlockBinder(
    private val blockerUserId: String,
    private val blockedUserId: String,
    private val blockedAt: Long,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, blockerUserId)
        sqlPreparedStatement.bindString(2, blockedUserId)
        sqlPreparedStatement.bindLong(3, blockedAt)
    }
}
