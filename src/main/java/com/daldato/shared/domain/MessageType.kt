/*
 * Serializable enum naming each kind of content a message may carry.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class MessageType {
    TEXT,
    IMAGE,
    VIDEO,
    DOCUMENT,
    VOICE,
    CONTACT,
    LOCATION,
    PAYMENT,
    CALL_CARD,
    SYSTEM,
}
