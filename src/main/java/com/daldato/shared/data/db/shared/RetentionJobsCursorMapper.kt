/*
 * Reads columns 0 and 1 as kind and reference, both required non-null, and hands them to the
 * caller's mapper.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal class RetentionJobsCursorMapper<T : Any>(
    private val mapper: (kind: String, reference: String) -> T
) : Function1<SqlCursor, T> {
    public override fun invoke(cursor: SqlCursor): T {
      val kind = cursor.getString(0)!!
      val reference = cursor.getString(1)!!
      return mapper(kind, reference)
    }
}
