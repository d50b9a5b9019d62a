/*
 * Defines two-step OTP sign-in: request a code for an email and an E.164 mobile, then verify the
 * code. It is supplied to Compose through a static local that defaults to null.
 */
package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf

interface EmailOtpAccountSignIn {
    suspend fun requestOtp(email: String, mobileE164: String): EmailOtpRequestResult
    suspend fun verifyOtp(code: String): EmailOtpVerifyResult

    /** Stage-only diagnostics; does nothing by default. */
    fun diagnostic(stage: String) {}
}

val LocalEmailOtpAccountSignIn = staticCompositionLocalOf<EmailOtpAccountSignIn?> { null }
