/*
 * Binds revokedAt to placeholder 1 and userId to placeholder 2. A null revokedAt is handed to
 * bindLong unchanged.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class RevokeSmartPreferenceBinder(
    private val revokedAt: Long?,
    private val userId: String,
) : Function1<SqlPreparedStatement, Unit> {
    public override fun invoke(execute: SqlPreparedStatement): Unit {
      execute.bindLong(1, revokedAt)
      execute.bindString(2, userId)
    }
}
