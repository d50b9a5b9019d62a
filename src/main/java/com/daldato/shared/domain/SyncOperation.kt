package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Stored as a JSON list in sync_states.pending_operations.
 */
@Serializable
data class SyncOperation(
    val operationId: String,
    val type: SyncOpType,
    val targetId: String,
    val payload: ByteArray?,
    val timestamp: Instant,
    val acknowledgedBy: Set<DeviceId>,
)
