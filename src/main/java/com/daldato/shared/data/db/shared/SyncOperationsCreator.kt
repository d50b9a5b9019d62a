/*
 * Constructs a Sync_operations value from six arguments passed by position, acting as a function
 * object whose argument order mirrors the row's fields. Payload is the only argument that may be
 * null.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Sync_operations

internal object SyncOperationsCreator : (
  String,
  Long,
  String,
  ByteArray?,
  Long,
  String
) -> Sync_operations {
  override fun invoke(
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String
  ): Sync_operations = Sync_operations(
      operation_id,
      type,
      target_id,
      payload,
      timestamp,
      acknowledged_by
    )
}
