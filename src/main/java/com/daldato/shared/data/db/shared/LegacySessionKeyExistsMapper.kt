/*
 * Maps the first column of a result row to a Boolean that is true only when the value is exactly
 * 1; a NULL there throws through !!.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal object LegacySessionKeyExistsMapper : (SqlCursor) -> Boolean {
  override fun invoke(cursor: SqlCursor): Boolean = cursor.getLong(0)!! == 1L
}
