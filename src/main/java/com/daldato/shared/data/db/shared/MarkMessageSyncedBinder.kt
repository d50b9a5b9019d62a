/*
 * Binds one message id to the first parameter of a statement, so the query acts on that single
 * message.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class MarkMessageSyncedBinder(
    private val messageId: String,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, messageId)
    }
}
