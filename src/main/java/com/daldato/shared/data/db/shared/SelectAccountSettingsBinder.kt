/*
 * Binds the query's user_id to the single parameter 1 of the prepared statement handed to invoke.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectAccountSettingsBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectAccountSettingsQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.user_id)
  }
}
