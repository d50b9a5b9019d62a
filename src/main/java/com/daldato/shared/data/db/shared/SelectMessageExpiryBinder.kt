/*
 * Function object that binds the held expiry query's message_id to placeholder 1 of the given
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectMessageExpiryBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectMessageExpiryQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.message_id)
  }
}
