/*
 * Binds the non-null deviceId as a string at index 1 of whatever prepared statement it is invoked
 * with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteDeviceBinder(
  private val deviceId: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, deviceId)
  }
}
