/*
 * Binds blocker_user_id to parameter 1 and blocked_user_id to parameter 2, so exchanging them
 * would reverse the pair.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectBlockBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectBlockQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.blocker_user_id)
    statement.bindString(2, query.blocked_user_id)
  }
}
