/*
 * Binds backup_id as the only parameter, index 1, when invoked on a prepared statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectBackupBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectBackupQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.backup_id)
  }
}
