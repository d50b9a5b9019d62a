/*
 * Describes one call recording for serialization: encrypted location, consent proof, duration,
 * format and participant list.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * createdAt serializes as an ISO-8601 text string.
 */
@Serializable
data class RecordingRef(
    val recordingId: String,
    val callId: CallId,
    val consentProof: String,
    val encryptedUri: String,
    val durationMs: Long,
    val format: String,
    @Serializable(InstantIso8601Serializer::class)
    val createdAt: Instant,
    val participants: List<UserId>,
)
