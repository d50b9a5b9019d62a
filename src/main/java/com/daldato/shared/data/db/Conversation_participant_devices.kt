/*
 * Immutable row tying one device of a user in a conversation to a numeric position; all four
 * fields are required.
 */
package com.daldato.shared.data.db

/**
 * Row class for the `conversation_participant_devices` table.
 */
data class Conversation_participant_devices (
  val conversation_id: String,
  val user_id: String,
  val device_id: String,
  val position: Long
) {
  /**
   * Multi-line dump in the same pipe-margin format as the other row classes.
   */
  override fun toString(): String = """
  |Conversation_participant_devices [
  |  conversation_id: $conversation_id
  |  user_id: $user_id
  |  device_id: $device_id
  |  position: $position
  |]
  """.trimMargin()
}
