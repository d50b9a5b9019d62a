package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Serialization still writes the identifier; only toString hides it.
 */
@Serializable
data class DiscoveryQuery(val channel: OtpChannel, val identifier: String) {
    /** Keeps the identifier out of the string form. */
    override fun toString(): String = "DiscoveryQuery(redacted)"
}
