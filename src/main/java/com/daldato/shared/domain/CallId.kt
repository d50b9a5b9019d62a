/*
 * Serializable string wrapper for call identifiers; generate() builds a new one from a random
 * UUID.
 */
package com.daldato.shared.domain

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
public data class CallId(public val value: String) {
    public companion object {
        public fun generate(): CallId = CallId(UUID.randomUUID().toString())
    }
}
