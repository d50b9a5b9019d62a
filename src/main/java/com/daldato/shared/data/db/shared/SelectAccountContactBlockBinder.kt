/*
 * Binds owner to parameter 1 and target to parameter 2, so the order of these values decides which
 * placeholder each fills.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectAccountContactBlockBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectAccountContactBlockQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.owner)
    statement.bindString(2, query.target)
  }
}
