/*
 * Function object that binds the held messages query's conversation_id to placeholder 1 of the
 * given prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMessagesByConversationBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectMessagesByConversationQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.conversation_id)
  }
}
