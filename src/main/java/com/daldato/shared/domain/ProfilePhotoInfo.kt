/*
 * Describes an uploaded profile photo as a serializable value whose upload time goes through
 * kotlinx-datetime's ISO-8601 serializer.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

/**
 * downloadUrl may be null, and toString shows only photoId, so string output leaves out the other
 * fields.
 */
@Serializable
data class ProfilePhotoInfo(
    val photoId: String,
    val mimeType: String,
    val sizeBytes: Int,
    /** ISO-8601 */
    @Serializable(with = InstantIso8601Serializer::class)
    val uploadedAt: Instant,
    val downloadUrl: String?,
) {
    // Only photoId is included in the string form
    override fun toString(): String = "ProfilePhotoInfo(photoId=$photoId)"
}
