/*
 * Binds the conversation id, user id and device id as strings to placeholders 1 to 3, and the Long
 * position to placeholder 4.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertConversationParticipantDeviceBinding(
  private val conversation_id: String,
  private val user_id: String,
  private val device_id: String,
  private val position: Long
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, conversation_id)
    it.bindString(2, user_id)
    it.bindString(3, device_id)
    it.bindLong(4, position)
  }
}
