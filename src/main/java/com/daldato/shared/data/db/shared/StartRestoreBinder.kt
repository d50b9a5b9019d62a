/*
 * Binds a single reference string to parameter 1 of the prepared statement it is invoked with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class StartRestoreBinder(
  private val reference: String
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, reference)
  }
}
