/*
 * Binds call_id to parameter 1, the one value this binder writes into the prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectCallParticipantsBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectCallParticipantsQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.call_id)
  }
}
