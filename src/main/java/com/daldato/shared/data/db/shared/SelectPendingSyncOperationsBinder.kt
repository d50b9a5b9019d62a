/*
 * Function object that binds the held query's deviceId, the only camel-case field here, to
 * placeholder 1 of the statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectPendingSyncOperationsBinder(
  private val query: SaatvaDatabaseQueriesImpl.SelectPendingSyncOperationsQuery<*>,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.deviceId)
  }
}
