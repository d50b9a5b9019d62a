/*
 * Binds kind, contextId and senderDeviceId as strings at indices 1, 2 and 3, in constructor order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class EnsureProtectedKeyRefBinder(
  private val kind: String,
  private val contextId: String,
  private val senderDeviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    // All three are strings, so the binding order is the only thing that matches each value to its
    // placeholder.
    statement.bindString(1, kind)
    statement.bindString(2, contextId)
    statement.bindString(3, senderDeviceId)
  }
}
