/*
 * Wraps a conversation identifier string, and generate() builds a new one from a random UUID's
 * text.
 */
package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class ConversationId(val value: String) {
    companion object {
        fun generate(): ConversationId = ConversationId(UUID.randomUUID().toString())
    }
}
