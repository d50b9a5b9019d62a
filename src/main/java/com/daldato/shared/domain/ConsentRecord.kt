/*
 * Immutable serializable record of one user's consent for a capability in a given mode, covering a
 * set of data-category strings under a numbered policy version.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Both instants serialize as ISO-8601 strings; a null revokedAt means no revocation is recorded.
 */
@Serializable
data class ConsentRecord(
    val consentId: String,
    val userId: UserId,
    val capability: String,
    val mode: CognitiveMode,
    val dataCategories: Set<String>,
    @Serializable(with = InstantIso8601Serializer::class) val grantedAt: Instant,
    @Serializable(with = InstantIso8601Serializer::class) val revokedAt: Instant?,
    val policyVersion: Int,
)
