/*
 * Translates a nullable throwable into a VerificationFailure: CommunicationsException reasons map
 * mostly one-to-one, OnboardingException only distinguishes invalid input, and anything else, null
 * included, becomes SERVICE_UNAVAILABLE.
 */
@file:JvmName("VerificationFailureKt")

package com.daldato.shared.domain

/**
 * Maps a platform error to a [VerificationFailure]; anything unrecognised becomes
 * [VerificationFailure.SERVICE_UNAVAILABLE].
 */
public fun Throwable?.verificationFailure(): VerificationFailure = when (val error = this) {
    is CommunicationsException -> when (error.reason) {
        // Invalid input is reported as a bad destination, matching the onboarding branch below.
        CommunicationsFailure.INVALID_INPUT -> VerificationFailure.INVALID_DESTINATION
        // Three distinct reasons collapse into INVALID_CODE, so callers cannot tell a wrong OTP
        // from a failed challenge or authentication.
        CommunicationsFailure.OTP_INVALID,
        CommunicationsFailure.CHALLENGE_INVALID,
        CommunicationsFailure.AUTHENTICATION_FAILED,
        -> VerificationFailure.INVALID_CODE
        CommunicationsFailure.CHALLENGE_EXPIRED -> VerificationFailure.EXPIRED_CODE
        CommunicationsFailure.TOO_MANY_ATTEMPTS -> VerificationFailure.TOO_MANY_ATTEMPTS
        CommunicationsFailure.RATE_LIMITED -> VerificationFailure.RATE_LIMITED
        CommunicationsFailure.RESEND_COOLDOWN -> VerificationFailure.RESEND_COOLDOWN
        CommunicationsFailure.NETWORK_FAILURE -> VerificationFailure.NETWORK
        // Reasons not matched by any branch here become SERVICE_UNAVAILABLE.
        CommunicationsFailure.CONFIGURATION_UNAVAILABLE,
        -> VerificationFailure.CONFIGURATION_UNAVAILABLE
        else -> VerificationFailure.SERVICE_UNAVAILABLE
    }
    is OnboardingException ->
        if (error.reason == OnboardingFailure.INVALID_INPUT) VerificationFailure.INVALID_DESTINATION
        else VerificationFailure.SERVICE_UNAVAILABLE
    else -> VerificationFailure.SERVICE_UNAVAILABLE
}
