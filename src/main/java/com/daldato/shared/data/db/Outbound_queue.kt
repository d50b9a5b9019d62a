/*
 * Holds one queued outbound payload with its attempt count and retry timing.
 */
package com.daldato.shared.data.db

data class Outbound_queue(
    val id: String,
    val payload: ByteArray,
    val attempts: Long,
    val next_retry_at: Long,
    val created_at: Long,
) {
    /**
     * contentToString prints the bytes themselves, where plain interpolation would show only the
     * array reference.
     */
    override fun toString(): String = """
  |Outbound_queue [
  |  id: $id
  |  payload: ${payload.contentToString()}
  |  attempts: $attempts
  |  next_retry_at: $next_retry_at
  |  created_at: $created_at
  |]
  """.trimMargin()
}
