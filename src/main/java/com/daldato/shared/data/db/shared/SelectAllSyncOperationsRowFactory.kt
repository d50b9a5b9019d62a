/*
 * Builds a Sync_operations row from the six values in cursor order, matching
 * SelectAllSyncOperationsCursorMapper's mapper signature.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Sync_operations

internal object SelectAllSyncOperationsRowFactory : Function6<String, Long, String, ByteArray?, Long,
    String, Sync_operations> {
  /**
   * The nullable payload byte array is passed through as given, not copied here.
   */
  override fun invoke(
    operation_id: String,
    type: Long,
    target_id: String,
    payload: ByteArray?,
    timestamp: Long,
    acknowledged_by: String,
  ): Sync_operations = Sync_operations(operation_id,
      type,
      target_id,
      payload,
      timestamp,
      acknowledged_by)
}
