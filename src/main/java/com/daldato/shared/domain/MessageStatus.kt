/*
 * Serializable enum naming each delivery state a message can be in.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class MessageStatus {
    SENDING,
    SENT,
    DELIVERED,
    READ,
    FAILED,
}
