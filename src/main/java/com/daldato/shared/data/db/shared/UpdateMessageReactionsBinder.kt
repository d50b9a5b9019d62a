/*
 * Binds nullable reactions text, then a message id, to a prepared statement's first two
 * parameters.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateMessageReactionsBinder(
  private val reactions: String?,
  private val message_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, reactions)
    statement.bindString(2, message_id)
  }
}
