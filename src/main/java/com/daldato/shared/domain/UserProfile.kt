package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Full user profile.
 *
 *  - username    — optional alias
 *  - createdAt   — creation timestamp
 *  - status      — account status
 */
@Serializable
data class UserProfile(
    val userId: UserId,
    val phoneNumberHash: String,
    val username: String?,
    val displayName: String,
    val avatarUri: String?,
    @Serializable(InstantIso8601Serializer::class) val createdAt: Instant,
    @Serializable(InstantIso8601Serializer::class) val updatedAt: Instant,
    val status: AccountStatus,
    val settings: UserSettings,
)
