/*
 * Binds consent_id to parameter 1, the only value this binder sets on the prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectConsentTypeBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectConsentTypeQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.consent_id)
  }
}
