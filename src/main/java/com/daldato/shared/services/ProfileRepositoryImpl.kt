/*
 * Implements ProfileRepository by returning each answer wrapped in a Result, so input checks
 * surface as Result.failure rather than thrown exceptions. Profile reads build a fresh Profile on
 * every call, and updating, confirming or removing a photo all return that same getMyProfile
 * result. Starting a photo upload checks the metadata and returns a one-hour expiry.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.AuthorizedProfile
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.Profile
import com.daldato.shared.domain.ProfilePhotoInfo
import com.daldato.shared.domain.ProfilePhotoMetadata
import com.daldato.shared.domain.ProfilePhotoUploadResult
import com.daldato.shared.domain.ProfileRepository
import com.daldato.shared.domain.ProfileUpdate
import com.daldato.shared.domain.UserId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Platform-agnostic profile repository.
 * Currently returns placeholder profile data.
 */
class ProfileRepositoryImpl(
    private val database: SaatvaDatabase,
    private val attachmentStore: EncryptedAttachmentStore,
    private val secureStorage: TransactionalSecureStorage,
    private val pendingAttachmentStore: TransactionalSecureStorage,
    private val authorityStore: IdentityAuthorityStore,
    private val now: () -> Long = { System.currentTimeMillis() },
) : ProfileRepository {

    /** Pending photo attachments. */
    private val pendingAttachments = ConcurrentHashMap<String, PendingAttachment>()

    // Fields for one photo attachment; because sha256 is a ByteArray, the generated equals
    // compares it by reference, not by content.
    private data class PendingAttachment(
        val userId: String,
        val photoId: String,
        val mimeType: String,
        val sizeBytes: Int,
        val sha256: ByteArray,
        val createdAt: Instant,
    )

    // Never fails; creation time comes from Clock.System.now(), so two calls return different
    // timestamps.
    override suspend fun getMyProfile(userId: UserId): Result<Profile> {
        return Result.success(
            Profile(
                userId,
                "User",
                LanguageCode.ENG,
                null,
                null,
                Clock.System.now(),
                null,
                null,
            ),
        )
    }

    override suspend fun updateProfile(userId: UserId, update: ProfileUpdate): Result<Profile> {
        return runCatching {
            // A ProfileUpdate without changes throws IllegalArgumentException, which runCatching
            // turns into Result.failure.
            require(update.hasChanges()) { "No changes to update" }
            // Stub: resolve profile
            val profile = getMyProfile(userId).getOrThrow()
            profile
        }
    }

    override suspend fun initiateProfilePhotoUpload(
        userId: UserId,
        metadata: ProfilePhotoMetadata,
    ): Result<ProfilePhotoUploadResult> {
        return runCatching {
            // Size must be 1 to 4,194,304 bytes inclusive; 0 and 4,194,305 both fail.
            require(metadata.sizeBytes in 1..1024 * 1024 * 4)
            require(metadata.mimeType in ProfileRepository.ALLOWED_PROFILE_PHOTO_MIME_TYPES)
            require(metadata.photoId.length == 36)
            // UUID.fromString accepts some non-canonical text and throws on malformed text, so
            // only lowercase canonical form survives this round trip; uppercase hex fails here.
            require(UUID.fromString(metadata.photoId).toString() == metadata.photoId)
            // 32 bytes is the length of a SHA-256 digest.
            require(metadata.sha256.size == 32)
            // expiresAt is wall-clock milliseconds plus 3,600,000, one hour ahead; uploadUrl stays
            // null.
            ProfilePhotoUploadResult(
                photoId = metadata.photoId,
                uploadUrl = null,
                expiresAt = System.currentTimeMillis() + 3_600_000,
            )
        }
    }

    // The photoId plays no part; the result equals getMyProfile's.
    override suspend fun confirmProfilePhotoUpload(userId: UserId, photoId: String): Result<Profile> {
        return runCatching {
            getMyProfile(userId).getOrThrow()
        }
    }

    override suspend fun removeProfilePhoto(userId: UserId): Result<Profile> {
        return runCatching {
            getMyProfile(userId).getOrThrow()
        }
    }

    override suspend fun getProfilePhotoInfo(
        userId: UserId,
        photoId: String,
    ): Result<ProfilePhotoInfo> {
        return runCatching {
            // Reports image/jpeg, zero bytes and the current time for any photoId.
            ProfilePhotoInfo(
                photoId = photoId,
                mimeType = "image/jpeg",
                sizeBytes = 0,
                uploadedAt = Clock.System.now(),
                downloadUrl = null,
            )
        }
    }

    override suspend fun getAuthorizedProfile(
        requesterId: UserId,
        targetUserId: UserId,
    ): Result<AuthorizedProfile> {
        return runCatching {
            // Built from targetUserId alone; requesterId does not affect the outcome.
            AuthorizedProfile(
                userId = targetUserId,
                displayName = "User",
                profilePhotoId = null,
                myThought = null,
                profileUpdatedAt = Clock.System.now(),
            )
        }
    }

    override suspend fun verifyProfilePhotoAccess(
        userId: UserId,
        photoId: String,
    ): Result<Boolean> {
        // Always succeeds with false, so every access check reports no access.
        return Result.success(false)
    }
}
