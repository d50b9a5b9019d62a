/*
 * Binds the query's contact_id to parameter 1 of the prepared statement handed to invoke.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectContactByIdBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectContactByIdQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.contact_id)
  }
}
