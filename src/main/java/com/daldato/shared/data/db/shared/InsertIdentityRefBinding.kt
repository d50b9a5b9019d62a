/*
 * Binds only a purpose string, at placeholder 1, to the statement it is invoked with.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertIdentityRefBinding(
  private val purpose: String
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, purpose)
  }
}
