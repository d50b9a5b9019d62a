/*
 * Outcome of requesting a verification code: resend and optional expiry timings when sent, or the
 * error when it failed.
 */
package com.daldato.ui.onboarding

sealed interface SendCodeResult {
    data class Sent(
        val resendAfterSeconds: Int,
        val expiresInSeconds: Int?,
    ) : SendCodeResult

    data class Failed(val error: VerificationError) : SendCodeResult
}
