package com.daldato.shared.crypto

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/** Merkle root and vector clock of a device's view of one conversation. */
@Serializable
data class SyncState(
    val deviceId: DeviceId,
    val conversationId: ConversationId,
    val merkleRoot: ByteArray,
    val vectorClock: Map<DeviceId, Long>,
    @Serializable(with = InstantIso8601Serializer::class) val lastSyncedAt: Instant
)
