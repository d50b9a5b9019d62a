/*
 * Binds one outbound queue item to a SQLDelight prepared statement at positions 1 to 5. In order,
 * these are the id, the opaque payload blob, the attempt count, and the next-retry and creation
 * times.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertOutboundQueueItemBinder(
  private val id: String,
  private val payload: ByteArray,
  private val attempts: Long,
  private val nextRetryAt: Long,
  private val createdAt: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, id)
    statement.bindBytes(2, payload)
    statement.bindLong(3, attempts)
    statement.bindLong(4, nextRetryAt)
    statement.bindLong(5, createdAt)
  }
}
