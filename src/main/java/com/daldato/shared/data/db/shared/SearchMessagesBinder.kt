/*
 * Binds conversation_id to parameter 1 and the search text to parameter 2 of the statement passed
 * to invoke.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SearchMessagesBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SearchMessagesQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.conversation_id)
    statement.bindString(2, query.query)
  }
}
