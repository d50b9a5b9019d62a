/*
 * Carries raw registry bytes alongside a signature as one serializable value.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class SignedDeviceRegistry(
    val bytes: ByteArray,
    val signature: ByteArray,
) {
    /**
     * Keeps both arrays out of any logged or printed text.
     */
    override fun toString(): String = "SignedDeviceRegistry(redacted)"
}
