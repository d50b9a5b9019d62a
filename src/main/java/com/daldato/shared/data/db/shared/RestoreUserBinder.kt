/*
 * Binds the user id, phone number hash and display name to parameters 1 to 3. All three are
 * non-null Strings, so only their position keeps them apart.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class RestoreUserBinder(
    private val userId: String,
    private val phoneNumberHash: String,
    private val displayName: String,
) : Function1<SqlPreparedStatement, Unit> {
    override fun invoke(sqlPreparedStatement: SqlPreparedStatement) {
        sqlPreparedStatement.bindString(1, userId)
        sqlPreparedStatement.bindString(2, phoneNumberHash)
        sqlPreparedStatement.bindString(3, displayName)
    }
}
