/*
 * Binds draft to parameter 1 and conversationId to parameter 2 when applied to a prepared
 * statement as a (SqlPreparedStatement) -> Unit.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpdateConversationDraftBinder(
  private val draft: String,
  private val conversationId: String
) : (SqlPreparedStatement) -> Unit {
  override fun invoke(execute: SqlPreparedStatement) {
    execute.bindString(1, draft)
    execute.bindString(2, conversationId)
  }
}
