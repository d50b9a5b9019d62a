/*
 * Reads id, purpose, generation and status from a cursor row by index and passes them to the
 * supplied mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class SelectAllIdentityRefsCursorMapper<T : Any>(
    private val mapper: (
        id: Long,
        purpose: String,
        generation: Long,
        status: String
    ) -> T
) : Function1<SqlCursor, T> {
  /**
   * All four columns are read with !!, so a null in any of them throws.
   */
  override fun invoke(cursor: SqlCursor): T = mapper(
    cursor.getLong(0)!!,
    cursor.getString(1)!!,
    cursor.getLong(2)!!,
    cursor.getString(3)!!
  )
}
