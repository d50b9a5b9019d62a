/*
 * Binds a single purpose string to the first parameter of a prepared statement when invoked.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class WipeIdentityRefBinder(
  private val purpose: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, purpose)
  }
}
