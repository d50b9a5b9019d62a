/*
 * Serializable wrapper around a string media id; any string is accepted.
 */
package com.daldato.shared.domain

import java.util.UUID

import kotlinx.serialization.Serializable

@Serializable
data class MediaId(val value: String) {
    companion object {
        /**
         * Builds the id from a random UUID string; uniqueness is probabilistic, not checked.
         */
        fun generate(): MediaId = MediaId(UUID.randomUUID().toString())
    }
}
