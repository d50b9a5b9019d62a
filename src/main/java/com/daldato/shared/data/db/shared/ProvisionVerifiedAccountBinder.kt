/*
 * Binds the five values for an account statement: the user id and mobile lookup as strings, then
 * the created time, updated time and language as longs. Positions 1 to 5 follow the constructor
 * order, so reordering either side breaks the mapping.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ProvisionVerifiedAccountBinder(
    private val userId: String,
    private val mobileLookup: String,
    private val createdAt: Long,
    private val updatedAt: Long,
    private val language: Long,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, userId)
        sqlPreparedStatement.bindString(2, mobileLookup)
        sqlPreparedStatement.bindLong(3, createdAt)
        sqlPreparedStatement.bindLong(4, updatedAt)
        sqlPreparedStatement.bindLong(5, language)
    }
}
