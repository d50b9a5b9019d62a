/*
 * Maps one cursor row that joins a consent record with the legal document it refers to into a
 * caller-chosen type, reading fourteen columns in order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor


internal class LegalHistoryRowMapper<out T : Any>(
  private val mapper: (
    consent_id: String,
    user_id: String,
    granted_at: Long,
    legal_action: String?,
    application_version: String?,
    document_id: String,
    revision: Long,
    version: String,
    effective_on: String,
    public_url: String,
    locale: String,
    explicit_acceptance_required: Long,
    acknowledgement_required: Long,
    minimum_revision: Long
  ) -> T
) : Function1<SqlCursor, T> {
  /**
   * Only columns 3 and 4, legal_action and application_version, are read without !! and may be
   * null; a null in any other column throws. Columns 5 to 13 follow the same order as columns 1 to
   * 9 in LegalDocumentRowMapper.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getString(3),
    cursor.getString(4),
    cursor.getString(5)!!,
    cursor.getLong(6)!!,
    cursor.getString(7)!!,
    cursor.getString(8)!!,
    cursor.getString(9)!!,
    cursor.getString(10)!!,
    cursor.getLong(11)!!,
    cursor.getLong(12)!!,
    cursor.getLong(13)!!
  )
}
