/*
 * Supplies the ten parameters of one legal-document insert to a SQLDelight prepared statement by
 * position. The caller passes an instance as the binder function, and each index must line up with
 * the placeholder order in the SQL.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class InsertLegalDocumentBinder(
  private val documentKey: String,
  private val documentId: String,
  private val revision: Long,
  private val version: String,
  private val effectiveOn: String,
  private val publicUrl: String,
  private val locale: String,
  private val explicitAcceptanceRequired: Long,
  private val acknowledgementRequired: Long,
  private val minimumRevision: Long,
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, documentKey)
    statement.bindString(2, documentId)
    statement.bindLong(3, revision)
    statement.bindString(4, version)
    statement.bindString(5, effectiveOn)
    statement.bindString(6, publicUrl)
    statement.bindString(7, locale)
    // explicitAcceptanceRequired and acknowledgementRequired bind as integers, as does
    // minimumRevision, so callers must have already converted them to Long.
    statement.bindLong(8, explicitAcceptanceRequired)
    statement.bindLong(9, acknowledgementRequired)
    statement.bindLong(10, minimumRevision)
  }
}
