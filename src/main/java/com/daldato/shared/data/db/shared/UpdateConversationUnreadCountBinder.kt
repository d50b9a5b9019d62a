/*
 * Binds unreadCount to parameter 1 and conversationId to parameter 2 of a prepared statement;
 * swapping the order would put each value in the other's placeholder.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateConversationUnreadCountBinder(
  private val unreadCount: Long,
  private val conversationId: String
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindLong(1, unreadCount)
    execute.bindString(2, conversationId)
  }
}
