/*
 * Records one user's device in a call, with its role, media state, and nullable join and leave
 * instants serialized as ISO-8601 strings.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * As a data class, equality and copy cover all six fields, so two entries that differ only in
 * leftAt are unequal.
 */
@Serializable
data class CallParticipant(
    val userId: UserId,
    val deviceId: DeviceId,
    @Serializable(with = InstantIso8601Serializer::class)
    val joinedAt: Instant?,
    @Serializable(with = InstantIso8601Serializer::class)
    val leftAt: Instant?,
    val role: ParticipantRole,
    val mediaState: MediaState,
)
