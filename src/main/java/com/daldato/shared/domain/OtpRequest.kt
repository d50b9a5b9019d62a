/*
 * Carries a channel, a destination and an identity public key; toString hides all three.
 */
package com.daldato.shared.domain

class OtpRequest(
    val channel: OtpChannel,
    val destination: String,
    val identityPublicKey: ByteArray,
) {
    override fun toString(): String = "OtpRequest(redacted)"
}
