/*
 * Serializable classification of model failures; ModelException carries one and uses its constant
 * name as the exception message.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Model failure classes. */
@Serializable
enum class ModelFailure {
    UNAVAILABLE,
    INVALID_REQUEST,
    ALLOWANCE_EXHAUSTED,
    TIMEOUT,
    PROVIDER_FAILURE,
    CAPACITY,
    UNSAFE_PROVIDER,
    AUTHENTICATION_FAILED,
    ALREADY_PROCESSED,
    IN_PROGRESS,
    RETRY_EXHAUSTED,
}
