/*
 * Names the kinds of failure a messaging security error can report.
 */
package com.daldato.shared.crypto

public enum class MessagingFailure {
    INVALID_INPUT,
    UNTRUSTED_IDENTITY,
    REPLAY,
    CRYPTO_FAILURE,
    STORAGE_FAILURE,
}
