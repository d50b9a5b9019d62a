package com.daldato.ui.onboarding

/** Outcome of an email OTP request. */
sealed interface EmailOtpRequestResult {
    /**
     * A null expiry means no lifetime was given; resend waits resendAfterSeconds.
     */
    data class Sent(val resendAfterSeconds: Int, val expiresInSeconds: Int?) : EmailOtpRequestResult
    data class Failed(val error: EmailAuthError) : EmailOtpRequestResult
}
