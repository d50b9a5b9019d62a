/*
 * Turns one cursor row describing a legal document version into a caller-chosen type by reading
 * ten columns in fixed order and passing them to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor


internal class LegalDocumentRowMapper<out T : Any>(
  private val mapper: (
    document_key: String,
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
   * Every column is read with !!, so a null anywhere throws. The two required flags and
   * minimum_revision arrive as Long, not Boolean.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getString(3)!!,
    cursor.getString(4)!!,
    cursor.getString(5)!!,
    cursor.getString(6)!!,
    cursor.getLong(7)!!,
    cursor.getLong(8)!!,
    cursor.getLong(9)!!
  )
}
