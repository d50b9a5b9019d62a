package com.daldato.ui.onboarding

/**
 * Result of a native Google account sign-in.
 */
sealed interface GoogleSignInResult {
    /** Google sign-in succeeded. */
    data object SignedIn : GoogleSignInResult

    /** The user cancelled the Google sign-in. */
    data object Cancelled : GoogleSignInResult

    /**
     * The sign-in failed with a verification error.
     */
    data class Failed(val error: VerificationError) : GoogleSignInResult
}
