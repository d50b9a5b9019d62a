/*
 * Reads one result row from an SqlCursor and passes its twelve columns, by positions 0 to 11, to a
 * caller-supplied mapper that can return any type.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectSmartPreferenceCursorMapper(
  private val mapper: (
    consent_id: String,
    user_id_: String,
    capability: String,
    mode: Long,
    data_categories: String,
    granted_at: Long,
    revoked_at: Long?,
    policy_version: Long,
    record_type: String,
    legal_document_key: String?,
    legal_action: String?,
    application_version: String?,
  ) -> Any
) : (SqlCursor) -> Any {
  /**
   * Only columns 6, 9, 10 and 11 are read as nullable. Every other column is forced with !!, so a
   * NULL there throws before the mapper runs.
   */
  override fun invoke(cursor: SqlCursor): Any = mapper(
    cursor.getString(0)!!,
    cursor.getString(1)!!,
    cursor.getString(2)!!,
    cursor.getLong(3)!!,
    cursor.getString(4)!!,
    cursor.getLong(5)!!,
    cursor.getLong(6),
    cursor.getLong(7)!!,
    cursor.getString(8)!!,
    cursor.getString(9),
    cursor.getString(10),
    cursor.getString(11)
  )
}
