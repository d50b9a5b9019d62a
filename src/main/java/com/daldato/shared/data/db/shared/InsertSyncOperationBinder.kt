/*
 * Binds one sync operation's six values to a SQLDelight prepared statement for an insert, at
 * positions 1 to 6.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertSyncOperationBinder(
  private val operationId: String,
  private val type: Long,
  private val targetId: String,
  private val payload: ByteArray?,
  private val timestamp: Long,
  private val acknowledgedBy: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, operationId)
    statement.bindLong(2, type)
    statement.bindString(3, targetId)
    // payload is nullable and binds NULL when absent, so an operation can be stored with no body.
    statement.bindBytes(4, payload)
    statement.bindLong(5, timestamp)
    statement.bindString(6, acknowledgedBy)
  }
}
