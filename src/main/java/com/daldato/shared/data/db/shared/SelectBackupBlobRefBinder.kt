/*
 * Binds the query's backup_id to parameter 1, the only value this binder sets on the statement.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SelectBackupBlobRefBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.SelectBackupBlobRefQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.backup_id)
  }
}
