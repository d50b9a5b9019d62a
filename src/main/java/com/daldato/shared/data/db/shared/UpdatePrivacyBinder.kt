/*
 * Binds two numeric privacy settings and a user id to a prepared statement; the bind order must
 * match the order of the statement's placeholders.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdatePrivacyBinder(
  private val last_seen_visibility: Long,
  private val read_receipts_enabled: Long,
  private val user_id: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, last_seen_visibility)
    statement.bindLong(2, read_receipts_enabled)
    statement.bindString(3, user_id)
  }
}
