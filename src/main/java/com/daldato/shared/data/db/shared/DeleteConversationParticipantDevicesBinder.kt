/*
 * Binds the non-null conversationId as a string at index 1 of whatever prepared statement it is
 * invoked with, nothing else.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteConversationParticipantDevicesBinder(
  private val conversationId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, conversationId)
  }
}
