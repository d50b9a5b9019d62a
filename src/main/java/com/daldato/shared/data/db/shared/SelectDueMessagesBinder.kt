/*
 * Function object that binds the held query's expires_at as a long to placeholder 1 of the
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectDueMessagesBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectDueMessagesQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, query.expires_at)
  }
}
