/*
 * Carries an OTP challenge id and timings; toString hides every field.
 */
package com.daldato.shared.services

class ProviderOtpChallenge(val id: String, val expiresAt: Long, val resendAfter: Long) {
    override fun toString() = "ProviderOtpChallenge(redacted)"
}
