/*
 * Binds the query's call_id as parameter 1 when invoked on a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCallReferenceStorageBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectCallReferenceStorageQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.call_id)
  }
}
