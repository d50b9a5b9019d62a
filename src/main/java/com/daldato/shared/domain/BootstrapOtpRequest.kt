/*
 * Serializable request pairing an OTP destination with installation and identity public key;
 * toString returns fixed text hiding every field.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
class BootstrapOtpRequest(
    val channel: OtpChannel,
    val destination: String,
    val installation: DeviceId,
    val identityPublicKey: ByteArray,
) {
    override fun toString() = "BootstrapOtpRequest(redacted)"
}
