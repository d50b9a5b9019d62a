/*
 * Binds one numeric id as the statement's only parameter, so the query is scoped to that id.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class MarkProtectedKeyRefInitializedBinder(
    private val id: Long,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindLong(1, id)
    }
}
