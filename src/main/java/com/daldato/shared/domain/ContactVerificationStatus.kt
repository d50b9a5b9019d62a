/*
 * Serializable enum of seven verification states that a contact can hold.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class ContactVerificationStatus {
    REQUIRED,
    NOT_PROVIDED,
    PENDING,
    VERIFIED,
    FAILED,
    EXPIRED,
    USER_CONFIRMED,
}
