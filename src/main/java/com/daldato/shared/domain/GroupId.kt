package com.daldato.shared.domain

import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * A group's identity, held as an opaque string.
 */
@Serializable
data class GroupId(val value: String) {
    /**
     * Equality compares only the string, so ids made by generate and ids parsed from storage match
     * when the text matches.
     */
    companion object {
        /**
         * Mint a fresh identifier from a random UUID string.
         */
        fun generate(): GroupId = GroupId(UUID.randomUUID().toString())
    }
}
