/*
 * Binds conversation_id to parameter 1 and sender_device_id to parameter 2, so swapping them would
 * mismatch the statement's placeholders.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class LegacySessionKeyExistsBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.LegacySessionKeyExistsQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.conversation_id)
    statement.bindString(2, query.sender_device_id)
  }
}
