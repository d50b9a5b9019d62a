/*
 * Binds five non-null backup values to indices 1 through 5 of the prepared statement it is invoked
 * with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertBackupBinder(
  private val backupId: String,
  private val createdAt: Long,
  private val deviceId: String,
  private val sizeBytes: Long,
  private val version: Long,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    // Strings go to indices 1 and 3 and longs to 2, 4 and 5, so each index must keep its matching
    // bind call type.
    statement.bindString(1, backupId)
    statement.bindLong(2, createdAt)
    statement.bindString(3, deviceId)
    statement.bindLong(4, sizeBytes)
    statement.bindLong(5, version)
  }
}
