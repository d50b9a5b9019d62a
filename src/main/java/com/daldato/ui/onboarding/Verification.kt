package com.daldato.ui.onboarding

import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.ui.localization.Strings

// ── CompositionLocals

/** Account email verification; null when none is provided. */
val LocalAccountEmailVerification =
    staticCompositionLocalOf<AccountEmailVerification?> { null }

/** Injected real service. Default = the unavailable service. */
val LocalVerificationService =
    staticCompositionLocalOf<VerificationService> { UnavailableVerificationService }

/** Build info; defaults to a non-debug build. */
val LocalBuildInfo = staticCompositionLocalOf { BuildInfo(isDevelopmentBuild = false) }

// ── Error text ─────────────────────────────────────────────────────────────────────────

internal fun verificationErrorText(error: VerificationError): String = when (error) {
    // Exhaustive over VerificationError, so a new error case fails compilation here until it is
    // given text.
    VerificationError.INVALID_DESTINATION -> Strings.verify_err_destination
    VerificationError.INVALID_CODE -> Strings.verify_err_code
    VerificationError.EXPIRED_CODE -> Strings.verify_err_expired
    VerificationError.TOO_MANY_ATTEMPTS -> Strings.verify_err_attempts
    VerificationError.RATE_LIMITED -> Strings.verify_err_rate
    VerificationError.NETWORK -> Strings.verify_err_network
    VerificationError.SERVICE_UNAVAILABLE -> Strings.verify_err_unavailable
}
