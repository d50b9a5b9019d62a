/*
 * Binds a device and conversation's sync state to a prepared statement: two identifiers, a
 * nullable byte array, a clock string, a timestamp and pending operations.
 */
package com.daldato.shared.data.db.shared

import com.squareup.sqldelight.db.SqlPreparedStatement

internal class UpsertSyncStateBinder(
  private val device_id: String,
  private val conversation_id: String,
  private val merkle_root: ByteArray?,
  private val vector_clock: String,
  private val last_synced_at: Long,
  private val pending_operations: String,
) : Function1<SqlPreparedStatement, Unit> {
  override fun invoke(statement: SqlPreparedStatement) {
    statement.bindString(1, device_id)
    statement.bindString(2, conversation_id)
    // This is the only byte binding, and a null root binds NULL.
    statement.bindBytes(3, merkle_root)
    statement.bindString(4, vector_clock)
    statement.bindLong(5, last_synced_at)
    statement.bindString(6, pending_operations)
  }
}
