/*
 * Serializable set of failure reasons for communications operations, carried by
 * CommunicationsException, whose message is the constant's name.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Renaming a constant changes both its serialized form and the exception message.
 */
@Serializable
public enum class CommunicationsFailure {
    INVALID_INPUT,
    IDENTITY_UNAVAILABLE,
    AUTHENTICATION_FAILED,
    DEVICE_REVOKED,
    CHALLENGE_INVALID,
    CHALLENGE_EXPIRED,
    RATE_LIMITED,
    CONSENT_REQUIRED,
    PARTICIPANT_LIMIT_REACHED,
    CALL_UNAVAILABLE,
    NOT_AUTHORIZED,
    STORAGE_FAILURE,
    MEDIA_UNAVAILABLE,
    MEDIA_PERMISSION_REQUIRED,
    TRANSFER_FAILED,
    TURN_UNAVAILABLE,
    CONFIGURATION_UNAVAILABLE,
    NETWORK_FAILURE,
    RESEND_COOLDOWN,
    TOO_MANY_ATTEMPTS,
    OTP_INVALID,
    MOBILE_IN_USE,
}
