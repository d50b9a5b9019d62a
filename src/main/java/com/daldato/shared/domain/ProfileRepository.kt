package com.daldato.shared.domain

/**
 * Repository interface for profile operations.
 */
interface ProfileRepository {

    /**
     * Get the user's own profile.
     *
     * @param userId User's own ID
     * @return Result with user's own profile or error
     */
    suspend fun getMyProfile(userId: UserId): Result<Profile>

    /**
     * Update own profile's editable fields.
     *
     * @param userId Own user ID
     * @param update ProfileUpdate containing the fields to update
     * @return Result with updated profile
     */
    suspend fun updateProfile(userId: UserId, update: ProfileUpdate): Result<Profile>

    /**
     * Initiate a profile photo upload.
     *
     * @param userId Own user ID
     * @param metadata Photo metadata
     * @return Result with photoId and upload metadata (uploadUrl/expiresAt may be null)
     */
    suspend fun initiateProfilePhotoUpload(
        userId: UserId,
        metadata: ProfilePhotoMetadata
    ): Result<ProfilePhotoUploadResult>

    /**
     * Confirm that profile photo upload completed.
     *
     * @param userId Own user ID
     * @param photoId Photo identifier from initiateProfilePhotoUpload
     * @return Result with updated profile
     */
    suspend fun confirmProfilePhotoUpload(userId: UserId, photoId: String): Result<Profile>

    /**
     * Remove own profile photo.
     *
     * @param userId Own user ID
     * @return Result with updated profile
     */
    suspend fun removeProfilePhoto(userId: UserId): Result<Profile>

    /**
     * Get profile photo info.
     *
     * @param userId User identifier (profile owner)
     * @param photoId Photo identifier
     * @return Result with ProfilePhotoInfo
     */
    suspend fun getProfilePhotoInfo(
        userId: UserId,
        photoId: String
    ): Result<ProfilePhotoInfo>

    /**
     * Get the profile of another user as authorized for the requester.
     *
     * @param requesterId User making the request
     * @param targetUserId User whose profile to fetch
     * @return Result with AuthorizedProfile
     */
    suspend fun getAuthorizedProfile(
        requesterId: UserId,
        targetUserId: UserId
    ): Result<AuthorizedProfile>

    /**
     * Verify profile photo access authorization.
     *
     * @param userId User identifier
     * @param photoId Photo identifier
     * @return Result with whether access is verified
     */
    suspend fun verifyProfilePhotoAccess(
        userId: UserId,
        photoId: String
    ): Result<Boolean>

    /**
     * Limits shared by every implementation of this repository, kept beside the interface so
     * callers and implementations check input against the same values.
     */
    companion object {
        // Length limit for the display name; its unit (characters or bytes) is set by the code
        // that checks it.
        const val MAX_DISPLAY_NAME_LENGTH = 80
        // Only JPEG and PNG are listed; any other MIME type, including an empty string, is not in
        // the set.
        val ALLOWED_PROFILE_PHOTO_MIME_TYPES = setOf("image/jpeg", "image/png")
        // 4194304 is 4 * 1024 * 1024 bytes, so a photo of exactly 4 MiB is at the limit and one
        // byte more is over it.
        const val MAX_PROFILE_PHOTO_SIZE = 4194304 // 4 MiB
        // Same style of length limit as the display name, for the "my thought" text.
        const val MAX_MY_THOUGHT_LENGTH = 280
    }
}
