/*
 * Serializable set of account states: active, suspended or deleted.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class AccountStatus {
    ACTIVE,
    SUSPENDED,
    DELETED,
}
