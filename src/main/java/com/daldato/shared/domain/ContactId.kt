/*
 * Wraps a contact identifier string, and generate() makes a new one from a random UUID's text.
 */
package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class ContactId(val value: String) {
    companion object {
        fun generate(): ContactId = ContactId(UUID.randomUUID().toString())
    }
}
