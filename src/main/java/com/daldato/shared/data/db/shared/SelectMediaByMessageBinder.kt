/*
 * Function object that binds the held query's message_id as a string to placeholder 1 of the
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMediaByMessageBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectMediaByMessageQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.message_id)
  }
}
