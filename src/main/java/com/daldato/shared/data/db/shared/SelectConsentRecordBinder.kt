/*
 * Binds the query's capability to parameter 1, the only value set on the statement passed to
 * invoke.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectConsentRecordBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectConsentRecordQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.capability)
  }
}
