/*
 * Reads id, purpose, generation and status from columns 0 to 3 and passes them to the supplied
 * mapper. A null in any column throws.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor


internal class IdentityRefRowMapper<out T : Any>(
  private val mapper: (
    id: Long,
    purpose: String,
    generation: Long,
    status: String
  ) -> T
) : Function1<SqlCursor, T> {
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getLong(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getString(3)!!
  )
}
