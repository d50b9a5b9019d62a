/*
 * Turns a row's first column into true only when it equals 1; a null value throws.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

internal object AccountContactBlockMapper : Function1<SqlCursor, Boolean> {
    public override fun invoke(cursor: SqlCursor): Boolean = run {
      val blocked = cursor.getLong(0)!!
      blocked == 1L
    }
}
