/*
 * Binds the mark-expired statement's two parameters, expiredAt first and then messageId; a null
 * expiredAt binds SQL NULL.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class MarkMessageExpiredBinder(
  private val expiredAt: Long?,
  private val messageId: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, expiredAt)
    statement.bindString(2, messageId)
  }
}
