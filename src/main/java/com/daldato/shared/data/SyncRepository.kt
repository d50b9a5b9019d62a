/*
 * Declares the storage contract for sync state, keyed by device and conversation, and for a queue
 * of operations that a device acknowledges.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.SyncOperation
import com.daldato.shared.domain.SyncState

interface SyncRepository {
    /**
     * A successful null result is distinct from a failed lookup, which Result carries separately.
     */
    suspend fun getSyncState(deviceId: DeviceId, conversationId: ConversationId): Result<SyncState?>
    suspend fun upsertSyncState(state: SyncState): Result<SyncState>
    suspend fun addOperation(operation: SyncOperation): Result<SyncOperation>
    suspend fun acknowledgeOperation(opId: String, deviceId: DeviceId): Result<Unit>
    suspend fun getPendingOperations(deviceId: DeviceId): Result<List<SyncOperation>>
}
