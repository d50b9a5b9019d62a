/*
 * Function object that binds the held query's conversation_id as a string to placeholder 1 of the
 * prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMediaByConversationBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectMediaByConversationQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.conversation_id)
  }
}
