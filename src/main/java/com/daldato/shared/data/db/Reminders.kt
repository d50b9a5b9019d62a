/*
 * Holds one reminder row as an immutable value: owner, text, optional conversation, source message
 * and due time, creation and completion stamps, and a numeric status.
 */
package com.daldato.shared.data.db

public data class Reminders(
  public val reminder_id: String,
  public val user_id: String,
  public val conversation_id: String?,
  public val source_message_id: String?,
  public val content: String,
  public val due_at: Long?,
  public val created_at: Long,
  public val completed_at: Long?,
  public val status: Long,
) {
  /**
   * trimMargin strips everything up to each | marker, and null fields print as null.
   */
  public override fun toString(): String = """
  |Reminders [
  |  reminder_id: $reminder_id
  |  user_id: $user_id
  |  conversation_id: $conversation_id
  |  source_message_id: $source_message_id
  |  content: $content
  |  due_at: $due_at
  |  created_at: $created_at
  |  completed_at: $completed_at
  |  status: $status
  |]
  """.trimMargin()
}
