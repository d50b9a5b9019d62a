/*
 * Binds the same search text, query.query, to both parameters 1 and 2, so one value fills two
 * placeholders.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SearchContactsBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SearchContactsQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.query)
    statement.bindString(2, query.query)
  }
}
