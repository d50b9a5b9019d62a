/*
 * Binds one outbound queue item id as the statement's only parameter, for a query keyed on that
 * id.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class RemoveOutboundQueueItemBinder(
    private val id: String,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, id)
    }
}
