/*
 * Binds a LegacySenderKeyExistsQuery's group_id to parameter 1 and sender_device_id to parameter 2
 * of the statement given to invoke.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class LegacySenderKeyExistsBinder(
  private val `query`: SaatvaDatabaseQueriesImpl.LegacySenderKeyExistsQuery<*>,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, query.group_id)
    statement.bindString(2, query.sender_device_id)
  }
}
