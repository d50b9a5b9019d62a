package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Result of initiating a profile photo upload
 *
 * Contains the photo ID to use in confirmProfilePhotoUpload.
 *
 * @property photoId Photo identifier to use in confirmProfilePhotoUpload
 * @property uploadUrl Upload URL; may be null
 * @property expiresAt Expiry time of the upload; may be null
 */
@Serializable
data class ProfilePhotoUploadResult(
    val photoId: String,
    val uploadUrl: String?,
    val expiresAt: Long?
) {
    /**
     * Excludes uploadUrl and expiresAt from toString.
     */
    override fun toString(): String = "ProfilePhotoUploadResult(photoId=$photoId)"
}
