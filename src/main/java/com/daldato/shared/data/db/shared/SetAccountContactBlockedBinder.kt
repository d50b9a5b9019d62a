/*
 * Binds the blocked flag, owner and target to statement parameters 1, 2 and 3, in that order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class SetAccountContactBlockedBinder(
  private val blocked: Long,
  private val owner: String,
  private val target: String
) : (SqlPreparedStatement) -> Unit {
  /**
   * Indexes are 1-based and must follow the placeholder order in the SQL.
   */
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindLong(1, blocked)
    statement.bindString(2, owner)
    statement.bindString(3, target)
  }
}
