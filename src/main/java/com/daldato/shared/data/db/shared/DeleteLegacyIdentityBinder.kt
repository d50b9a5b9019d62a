/*
 * Binds the non-null purpose as a string at index 1 of whatever prepared statement it is invoked
 * with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class DeleteLegacyIdentityBinder(
  private val purpose: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, purpose)
  }
}
