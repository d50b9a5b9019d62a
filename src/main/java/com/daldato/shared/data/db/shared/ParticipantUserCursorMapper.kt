/*
 * Reads column 0 of the current cursor row as a String; a NULL there makes the !! throw.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlCursor

private object ParticipantUserCursorMapper : Function1<SqlCursor, String> {
  override fun invoke(cursor: SqlCursor): String {
    return cursor.getString(0)!!
  }
}
