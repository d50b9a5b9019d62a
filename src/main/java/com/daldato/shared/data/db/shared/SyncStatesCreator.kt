/*
 * Creates a Sync_states value from six non-null arguments passed through in order. As a function
 * object of that shape, it can be supplied wherever a six-argument factory for Sync_states is
 * required.
 */
package com.daldato.shared.data.db.shared

import com.daldato.shared.data.db.Sync_states

internal object SyncStatesCreator : (
  String,
  String,
  ByteArray,
  String,
  Long,
  String
) -> Sync_states {
  override fun invoke(
    device_id: String,
    conversation_id: String,
    merkle_root: ByteArray,
    vector_clock: String,
    last_synced_at: Long,
    pending_operations: String
  ): Sync_states = Sync_states(
      device_id,
      conversation_id,
      merkle_root,
      vector_clock,
      last_synced_at,
      pending_operations
    )
}
