/*
 * Function object that binds the held reference query's purpose string to placeholder 1 of the
 * given statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectIdentityRefBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectIdentityRefQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.purpose)
  }
}
