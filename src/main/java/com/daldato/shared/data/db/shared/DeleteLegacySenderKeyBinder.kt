/*
 * Binds groupId at index 1 and senderDeviceId at index 2 of the prepared statement it is invoked
 * with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteLegacySenderKeyBinder(
  private val groupId: String,
  private val senderDeviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    // Both values are strings, so swapping them compiles but fills the wrong placeholders.
    statement.bindString(1, groupId)
    statement.bindString(2, senderDeviceId)
  }
}
