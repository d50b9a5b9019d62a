/*
 * Reads a purpose string from column 0 and key bytes from column 1, throwing on null, and passes
 * both to the supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor


internal class LegacyIdentityRowMapper<out T : Any>(
  private val mapper: (
    purpose: String,
    key_material: ByteArray
  ) -> T
) : Function1<SqlCursor, T> {
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getString(0)!!,
    cursor.getBytes(1)!!
  )
}
