/*
 * Serializable challenge record with nonce and expiry times; toString returns fixed text, so
 * printing one shows no field values.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
class BootstrapChallenge(
    val id: String,
    val channel: OtpChannel,
    val nonce: ByteArray,
    val expiresAt: Long,
    val resendAfter: Long,
) {
    override fun toString() = "BootstrapChallenge(redacted)"
}
