/*
 * Binds the owning user id and the photo id to parameters 1 and 2, so the query is scoped by both
 * values.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class RemovePhotoBinder(
    private val userId: String,
    private val photoId: String,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, userId)
        sqlPreparedStatement.bindString(2, photoId)
    }
}
