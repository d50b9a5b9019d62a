package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * Serialized with the instant as an ISO-8601 string; the generated toString is overridden so
 * display name, photo and thought never print.
 */
@Serializable
data class AuthorizedProfile(
    val userId: UserId,
    val displayName: String,
    val profilePhotoId: String?,
    val myThought: String?,
    @Serializable(with = InstantIso8601Serializer::class)
    val profileUpdatedAt: Instant,
) {
    // Only the id is printed; the profile fields stay out of logs.
    override fun toString(): String = "AuthorizedProfile(userId=$userId)"
}
