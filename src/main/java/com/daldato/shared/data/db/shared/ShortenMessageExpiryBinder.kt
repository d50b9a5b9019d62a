/*
 * Binds an expiry time that may be null to parameter 1 and the message id to parameter 2.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class ShortenMessageExpiryBinder(
  private val expires_at: Long?,
  private val message_id: String
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, expires_at)
    statement.bindString(2, message_id)
  }
}
