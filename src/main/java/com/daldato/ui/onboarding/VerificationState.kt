/*
 * Holds the verification screen as exactly one of four sealed states, so a `when` over it must
 * handle every case instead of combining boolean flags.
 */
package com.daldato.ui.onboarding

import kotlinx.datetime.Instant

// ── Machine ──────────────────────────────────────────────────────────────────────────────
// Sealed union — exhaustive `when`. An explicit state type, not boolean flags.

sealed interface VerificationState {
    data class EnterDestination(val error: VerificationError? = null) : VerificationState
    data object Sending : VerificationState
    /**
     * A null expiresAt means no expiry time is held; verifying and error default to idle with no
     * error.
     */
    data class CodeSent(
        val masked: String,
        val resendAt: Instant,
        val expiresAt: Instant?,
        val verifying: Boolean = false,
        val error: VerificationError? = null,
    ) : VerificationState
    data object Verified : VerificationState
}
