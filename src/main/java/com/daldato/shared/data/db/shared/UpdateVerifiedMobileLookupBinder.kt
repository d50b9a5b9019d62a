/*
 * Binds a mobile lookup value, an update time and a user id to a prepared statement's three
 * parameters.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateVerifiedMobileLookupBinder(
  private val mobile_lookup: String?,
  private val updated_at: Long,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    // A null lookup binds as NULL.
    statement.bindString(1, mobile_lookup)
    statement.bindLong(2, updated_at)
    statement.bindString(3, user_id)
  }
}
