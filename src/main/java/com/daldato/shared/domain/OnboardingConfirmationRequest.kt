package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Both terms and privacy are pinned by version, revision and locale together, so the confirmation
 * names the exact documents accepted; applicationVersion may be omitted and defaults to null.
 */
@Serializable
data class OnboardingConfirmationRequest(
    val mobileE164: String,
    val termsVersion: String,
    val termsRevision: Long,
    val termsLocale: String,
    val privacyVersion: String,
    val privacyRevision: Long,
    val privacyLocale: String,
    val applicationVersion: String? = null
) {
    // Field values, including the mobile number, are left out of the string form.
    override fun toString(): String = "OnboardingConfirmationRequest(redacted)"
}
