/*
 * Serializable message identifier string; generate() makes a new one from a random UUID's text.
 */
package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class MessageId(
    val value: String,
) {
    companion object {
        fun generate(): MessageId = MessageId(UUID.randomUUID().toString())
    }
}
