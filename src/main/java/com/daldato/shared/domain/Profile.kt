/*
 * Serializable user profile with language, optional status text, photo reference and verified
 * contact details.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

@Serializable
data class Profile(
    val userId: UserId,
    val displayName: String,
    val preferredLanguage: LanguageCode,
    val myThought: String?,
    val profilePhotoId: String?,
    val profileUpdatedAt: Instant,
    val verifiedMobile: String?,
    val verifiedEmail: String?,
) {
    /**
     * A data class's default toString prints every field, so this override keeps the phone number
     * and email out of logs.
     */
    override fun toString(): String = "Profile(redacted)"
}
