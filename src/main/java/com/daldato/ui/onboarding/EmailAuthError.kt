/*
 * Defines the errors shown during email and mobile OTP sign-in, and turns CommunicationsFailure
 * values into them with separate mappings for the request step and the verify step. The same
 * failure can mean different things by step: INVALID_INPUT becomes INVALID_EMAIL on request but
 * CLIENT_VALIDATION on verify. A null failure, or any value that is not listed, becomes
 * UNEXPECTED.
 */
package com.daldato.ui.onboarding

enum class EmailAuthError {
    INVALID_EMAIL,
    INVALID_MOBILE,
    RATE_LIMITED,
    RESEND_COOLDOWN,
    CODE_EXPIRED,
    INVALID_CODE,
    ATTEMPTS_EXHAUSTED,
    PROVIDER_UNAVAILABLE,
    CONFIGURATION_UNAVAILABLE,
    NETWORK,
    SESSION_FAILURE,
    CLIENT_VALIDATION,
    UNEXPECTED;

    companion object {
        /**
         * Maps failures from requesting a code. OTP-specific failures such as OTP_INVALID are not
         * listed here, so they fall through to UNEXPECTED.
         */
        fun forRequest(
            failure: com.daldato.shared.domain.CommunicationsFailure?,
        ): EmailAuthError = when (failure) {
            com.daldato.shared.domain.CommunicationsFailure.INVALID_INPUT -> INVALID_EMAIL
            com.daldato.shared.domain.CommunicationsFailure.RATE_LIMITED -> RATE_LIMITED
            com.daldato.shared.domain.CommunicationsFailure.RESEND_COOLDOWN -> RESEND_COOLDOWN
            com.daldato.shared.domain.CommunicationsFailure.NETWORK_FAILURE -> NETWORK
            com.daldato.shared.domain.CommunicationsFailure.CONFIGURATION_UNAVAILABLE -> CONFIGURATION_UNAVAILABLE
            com.daldato.shared.domain.CommunicationsFailure.IDENTITY_UNAVAILABLE -> PROVIDER_UNAVAILABLE
            // These three failures all collapse into SESSION_FAILURE, so the UI cannot tell them
            // apart.
            com.daldato.shared.domain.CommunicationsFailure.AUTHENTICATION_FAILED,
            com.daldato.shared.domain.CommunicationsFailure.DEVICE_REVOKED,
            com.daldato.shared.domain.CommunicationsFailure.NOT_AUTHORIZED -> SESSION_FAILURE
            else -> UNEXPECTED
        }

        /**
         * Maps failures from verifying a code. Unlike forRequest, it never yields INVALID_EMAIL or
         * RESEND_COOLDOWN.
         */
        fun forVerify(
            failure: com.daldato.shared.domain.CommunicationsFailure?,
        ): EmailAuthError = when (failure) {
            com.daldato.shared.domain.CommunicationsFailure.INVALID_INPUT -> CLIENT_VALIDATION
            com.daldato.shared.domain.CommunicationsFailure.OTP_INVALID -> INVALID_CODE
            com.daldato.shared.domain.CommunicationsFailure.CHALLENGE_EXPIRED -> CODE_EXPIRED
            // An invalid challenge is reported to the user the same way as an expired one.
            com.daldato.shared.domain.CommunicationsFailure.CHALLENGE_INVALID -> CODE_EXPIRED
            com.daldato.shared.domain.CommunicationsFailure.TOO_MANY_ATTEMPTS -> ATTEMPTS_EXHAUSTED
            com.daldato.shared.domain.CommunicationsFailure.RATE_LIMITED -> RATE_LIMITED
            com.daldato.shared.domain.CommunicationsFailure.NETWORK_FAILURE -> NETWORK
            com.daldato.shared.domain.CommunicationsFailure.CONFIGURATION_UNAVAILABLE -> CONFIGURATION_UNAVAILABLE
            com.daldato.shared.domain.CommunicationsFailure.IDENTITY_UNAVAILABLE -> PROVIDER_UNAVAILABLE
            com.daldato.shared.domain.CommunicationsFailure.AUTHENTICATION_FAILED,
            com.daldato.shared.domain.CommunicationsFailure.DEVICE_REVOKED,
            com.daldato.shared.domain.CommunicationsFailure.NOT_AUTHORIZED -> SESSION_FAILURE
            else -> UNEXPECTED
        }
    }
}
