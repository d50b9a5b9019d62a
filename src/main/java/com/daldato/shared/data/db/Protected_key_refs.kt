/*
 * Immutable value for one protected key reference row.
 */
package com.daldato.shared.data.db

data class Protected_key_refs(
  val id: Long,
  val kind: String,
  val context_id: String,
  val sender_device_id: String,
  val initialized: Long,
) {
  /**
   * initialized is a Long, so it prints as a number rather than true or false.
   */
  override fun toString(): String = """
  |Protected_key_refs [
  |  id: $id
  |  kind: $kind
  |  context_id: $context_id
  |  sender_device_id: $sender_device_id
  |  initialized: $initialized
  |]
  """.trimMargin()
}
