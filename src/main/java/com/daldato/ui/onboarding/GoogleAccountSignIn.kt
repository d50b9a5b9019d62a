package com.daldato.ui.onboarding

/**
 * Launches the native Google account sign-in, resolving the [GoogleSignInResult].
 */
interface GoogleAccountSignIn {
    /**
     * Suspends until sign-in resolves; cancellation is its own result, not a failure.
     */
    suspend fun signIn(): GoogleSignInResult

    /**
     * Diagnostic trace hook for sign-in stages. The default is a no-op.
     */
    fun diagnostic(stage: String) = Unit
}
