/*
 * Contract for OTP-based identity onboarding: issueOtp yields a challenge that verifyOtp takes
 * with the user's code to produce a verified session. Optional steps have default bodies that fail
 * with IDENTITY_UNAVAILABLE, so an implementation overrides only the steps it supports.
 */
package com.daldato.shared.domain

interface IdentityOnboardingBackend {
    suspend fun issueOtp(request: OtpRequest): Result<OtpChallenge>
    suspend fun verifyOtp(challenge: OtpChallenge, code: OtpCode): Result<VerifiedAccountSession>
    /**
     * Unlike the other defaults, this getter throws instead of returning a failed Result, so
     * callers reading it must catch OnboardingException.
     */
    val identityPublicKey: ByteArray
        get() = throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
    suspend fun currentVerifiedSession(): Result<VerifiedAccountSession>

    suspend fun skipOptionalEmail(): Result<VerifiedAccountSession> =
        Result.failure(OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE))

    suspend fun confirmAndCompleteOnboarding(
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String?,
    ): Result<OnboardingState> =
        Result.failure(
            OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        )

    suspend fun renewOnboardingConsent(
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ): Result<OnboardingState> =
        Result.failure(
            OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        )
}
