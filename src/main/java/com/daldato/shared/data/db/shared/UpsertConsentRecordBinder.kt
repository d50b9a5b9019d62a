/*
 * Binds one consent record's eight values to a prepared statement, in constructor order, when the
 * instance is invoked as a function.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpsertConsentRecordBinder(
  private val consent_id: String,
  private val user_id: String,
  private val capability: String,
  private val mode: Long,
  private val data_categories: String,
  private val granted_at: Long,
  private val revoked_at: Long?,
  private val policy_version: Long,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, consent_id)
    statement.bindString(2, user_id)
    statement.bindString(3, capability)
    statement.bindLong(4, mode)
    statement.bindString(5, data_categories)
    statement.bindLong(6, granted_at)
    // revoked_at may be null, which binds SQL NULL at index seven; all other fields are non-null.
    statement.bindLong(7, revoked_at)
    statement.bindLong(8, policy_version)
  }
}
