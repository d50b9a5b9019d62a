/*
 * Binds kind at index 1 and reference at index 2, both strings, to the prepared statement it is
 * invoked with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class EnqueueRetentionBinder(
  private val kind: String,
  private val reference: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, kind)
    statement.bindString(2, reference)
  }
}
