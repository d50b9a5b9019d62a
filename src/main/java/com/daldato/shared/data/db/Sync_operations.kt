/*
 * Holds one sync operation record as an immutable value.
 */
package com.daldato.shared.data.db

data class Sync_operations(
    val operation_id: String,
    val type: Long,
    val target_id: String,
    val payload: ByteArray?,
    val timestamp: Long,
    val acknowledged_by: String,
) {
    /**
     * trimMargin strips each line up to its pipe and drops the blank first and last lines.
     */
    override fun toString(): String = """
  |Sync_operations [
  |  operation_id: ${operation_id}
  |  type: ${type}
  |  target_id: ${target_id}
  |  payload: ${payload}
  |  timestamp: ${timestamp}
  |  acknowledged_by: ${acknowledged_by}
  |]
  """.trimMargin()
}
