package com.daldato.ui.onboarding

/**
 * No-op callback used by EmailOtpSignInStep.
 */
private object EmailOtpEmptyAction : () -> Unit {
    /**
     * Does nothing on purpose so callers can pass a non-null callback.
     */
    override fun invoke() {}
}
