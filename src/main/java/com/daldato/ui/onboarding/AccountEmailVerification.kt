package com.daldato.ui.onboarding

/**
 * Both results are nullable, so callers must handle a null from either call.
 */
interface AccountEmailVerification {
    suspend fun sendCode(email: String): SendCodeResult?
    suspend fun verifyCode(email: String, code: String): VerifyCodeResult?
}
