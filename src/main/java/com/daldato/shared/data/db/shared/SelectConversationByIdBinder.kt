/*
 * Binds conversation_id to parameter 1, the one value this binder writes into the statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectConversationByIdBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectConversationByIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.conversation_id)
  }
}
