/*
 * Binds retry bookkeeping for one queue entry: the attempt count, then the next retry time, then
 * the entry id as the third parameter.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateOutboundQueueAttemptsBinder(
  private val attempts: Long,
  private val next_retry_at: Long,
  private val id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, attempts)
    statement.bindLong(2, next_retry_at)
    statement.bindString(3, id)
  }
}
