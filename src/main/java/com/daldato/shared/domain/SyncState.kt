package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Sync state of a device for one conversation.
 */
@Serializable
data class SyncState(
    val deviceId: DeviceId,
    val conversationId: ConversationId,
    val merkleRoot: ByteArray, // ByteArray for Merkle tree root
    val vectorClock: Map<DeviceId, Long>, // DeviceId -> sequence counter
    @Serializable(with = InstantIso8601Serializer::class)
    val lastSyncedAt: Instant,
    val pendingOperations: List<SyncOperation>
)
