/*
 * Binds one legal-acceptance row's seven values to a SQLDelight prepared statement, by position
 * from 1 to 7, so the order here must match the placeholder order in the insert SQL.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertLegalAcceptanceBinder(
  private val consentId: String,
  private val userId: String,
  private val capability: String,
  private val grantedAt: Long,
  private val legalDocumentKey: String,
  private val legalAction: String,
  private val applicationVersion: String,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, consentId)
    statement.bindString(2, userId)
    statement.bindString(3, capability)
    // grantedAt is the only value bound as a Long; all the others bind as strings.
    statement.bindLong(4, grantedAt)
    statement.bindString(5, legalDocumentKey)
    statement.bindString(6, legalAction)
    statement.bindString(7, applicationVersion)
  }
}
