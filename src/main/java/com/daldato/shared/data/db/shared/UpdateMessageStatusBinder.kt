/*
 * Binds a status number and a message id to parameters one and two of a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateMessageStatusBinder(
  private val status: Long,
  private val message_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, status)
    statement.bindString(2, message_id)
  }
}
