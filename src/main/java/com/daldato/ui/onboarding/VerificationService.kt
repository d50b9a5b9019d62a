package com.daldato.ui.onboarding

// ── Send/verify contract for destination verification codes.

interface VerificationService {
    /** Whether a real backend is wired. */
    val isAvailable: Boolean

    /** Send a code to `destination` over `channel`. */
    suspend fun sendCode(channel: VerificationChannel, destination: String): SendCodeResult

    /** Verify `code` against `destination`. */
    suspend fun verifyCode(
        channel: VerificationChannel, destination: String, code: String,
    ): VerifyCodeResult
}
