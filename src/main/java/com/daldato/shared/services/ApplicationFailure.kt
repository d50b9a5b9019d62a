/*
 * Names eight failure categories as enum constants, with no attached data or behavior.
 */
package com.daldato.shared.services

enum class ApplicationFailure {
    UNAUTHORIZED,
    BLOCKED,
    EXPIRED,
    IDENTITY_CHANGED,
    CRYPTO,
    TRANSPORT,
    INVALID_INPUT,
    UNAVAILABLE,
}
