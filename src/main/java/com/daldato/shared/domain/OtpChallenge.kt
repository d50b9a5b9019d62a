/*
 * Holds a pending one-time-code challenge; toString hides every field, including id and times.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant

data class OtpChallenge(
    val id: String,
    val channel: OtpChannel,
    val expiresAt: Instant,
    val resendAfter: Instant,
) {
    override fun toString(): String = "OtpChallenge(redacted)"
}
