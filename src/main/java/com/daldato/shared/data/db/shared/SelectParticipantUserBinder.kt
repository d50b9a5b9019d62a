/*
 * Function object that binds the held participant query's user_id to placeholder 1 of the given
 * statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectParticipantUserBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectParticipantUserQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
  }
}
