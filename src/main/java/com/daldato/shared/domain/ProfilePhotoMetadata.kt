package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * The data class equals and hashCode compare sha256 by array identity, not content; toString
 * prints only photoId.
 */
@Serializable
data class ProfilePhotoMetadata(
    val photoId: String,
    val mimeType: String,
    val sizeBytes: Int,
    /**
     * SHA-256 digest.
     */
    val sha256: ByteArray,
) {
    // Only photoId is included in the string form
    override fun toString(): String = "ProfilePhotoMetadata(photoId=$photoId)"
}
