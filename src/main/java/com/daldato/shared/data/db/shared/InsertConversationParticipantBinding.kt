/*
 * Binds a conversation participant's six values to placeholders 1 through 6 in constructor order.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

private class InsertConversationParticipantBinding(
  private val conversation_id: String,
  private val user_id: String,
  private val role: Long,
  private val joined_at: Long,
  private val invited_by: String,
  private val position: Long
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(it: SqlPreparedStatement) {
    it.bindString(1, conversation_id)
    it.bindString(2, user_id)
    it.bindLong(3, role)
    it.bindLong(4, joined_at)
    // invited_by is a string placed between Long fields, so it takes bindString at index 5 while
    // indices 3, 4 and 6 use bindLong.
    it.bindString(5, invited_by)
    it.bindLong(6, position)
  }
}
