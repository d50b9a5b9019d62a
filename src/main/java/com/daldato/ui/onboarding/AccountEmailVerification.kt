package com.daldato.ui.onboarding

/**
 * Both calls report their outcome as a result; neither returns null.
 */
interface AccountEmailVerification {
    suspend fun sendCode(email: String): SendCodeResult
    suspend fun verifyCode(email: String, code: String): VerifyCodeResult
}
