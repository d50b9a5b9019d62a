/*
 * Lists the failure categories verificationFailure maps errors into; SERVICE_UNAVAILABLE is its
 * fallback.
 */
package com.daldato.shared.domain

public enum class VerificationFailure {
    INVALID_DESTINATION,
    INVALID_CODE,
    EXPIRED_CODE,
    TOO_MANY_ATTEMPTS,
    RATE_LIMITED,
    RESEND_COOLDOWN,
    NETWORK,
    SERVICE_UNAVAILABLE,
    CONFIGURATION_UNAVAILABLE,
}
