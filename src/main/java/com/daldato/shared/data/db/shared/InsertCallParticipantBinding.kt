/*
 * Binds a call participant's eight values to placeholders 1 through 8 in constructor order, using
 * strings for the three ids and bindLong for the rest.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertCallParticipantBinding(
  private val call_id: String,
  private val user_id: String,
  private val device_id: String,
  private val joined_at: Long?,
  private val left_at: Long?,
  private val role: Long,
  private val media_state: Long,
  private val position: Long
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, call_id)
    it.bindString(2, user_id)
    it.bindString(3, device_id)
    // joined_at and left_at may be null and are handed to bindLong as they are.
    it.bindLong(4, joined_at)
    it.bindLong(5, left_at)
    it.bindLong(6, role)
    it.bindLong(7, media_state)
    it.bindLong(8, position)
  }
}
