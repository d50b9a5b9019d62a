/*
 * Binds the query's call_id to parameter 1 of the prepared statement given to invoke.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCallByIdBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectCallByIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.call_id)
  }
}
