/*
 * Binds conversationId at index 1 and senderDeviceId at index 2 of the prepared statement it is
 * invoked with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteLegacySessionKeyBinder(
  private val conversationId: String,
  private val senderDeviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    // Both values are strings, so swapping these two calls compiles but fills the wrong
    // placeholders.
    statement.bindString(1, conversationId)
    statement.bindString(2, senderDeviceId)
  }
}
