/*
 * Binds conversation_id to parameter 1 and user_id to parameter 2, so both values must match the
 * placeholders in that order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectConversationParticipantDevicesBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectConversationParticipantDevicesQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.conversation_id)
    statement.bindString(2, query.user_id)
  }
}
