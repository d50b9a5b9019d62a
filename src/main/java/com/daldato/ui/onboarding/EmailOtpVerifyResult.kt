/*
 * Represents an email OTP verify attempt as either a verified account session or a failure
 * carrying an email auth error.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.VerifiedAccountSession

/** Outcome of a verify. */
sealed interface EmailOtpVerifyResult {
    data class Verified(val session: VerifiedAccountSession) : EmailOtpVerifyResult
    data class Failed(val error: EmailAuthError) : EmailOtpVerifyResult
}
