package com.daldato.ui.onboarding

import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings

class OnboardingController(
    private val emailService: AccountEmailVerification?,
    private val buildInfo: BuildInfo,
) {
    private var sentTo: String? = null

    suspend fun verifyEmailCode() {
        val service = emailService ?: return
        val state = emailVerification as? VerificationState.CodeSent ?: return
        // A verification already in flight is not started again; the state stays CodeSent with
        // verifying set until the result arrives.
        if (state.verifying) return

        if (emailCode.length !in 4..12) {
            emailVerification = state.copy(error = VerificationError.INVALID_CODE)
            return
        }
        // Length and expiry are checked locally, so a bad or stale code never reaches the service
        // and the entered code is kept for editing.
        if (emailCodeExpired()) {
            emailVerification = state.copy(error = VerificationError.EXPIRED_CODE)
            return
        }
        emailVerification = state.copy(verifying = true, error = null)
        emailVerification = when (val result = service.verifyCode(email.trim(), emailCode)) {
            VerifyCodeResult.Verified -> VerificationState.Verified
            is VerifyCodeResult.Failed -> state.copy(verifying = false, error = result.error)
        }
        // The code is cleared after both success and failure, so a rejected code must be typed
        // again.
        emailCode = ""
    }

    fun changeEmail() {
        emailCode = ""
        emailVerification = VerificationState.EnterDestination()
    }

    fun changeDestination() {
        code = ""
        sentTo = null
        verification = VerificationState.EnterDestination()
    }

    /**
     * Saves the display name and language, then refreshes. Returns whether the user may
     * proceed to setup.
     */
    suspend fun continueFromProfile(): Boolean {
        if (developmentPreview) {
            // Preview mode skips saving; it is only honoured on development builds.
            if (!buildInfo.isDevelopmentBuild) return false
            if (!displayNameValid) return false
            step = OnboardingStep.SETUP
            return true
        }

        val binding = binding
        if (binding == null) {
            error = Strings.verify_unavailable
            return false
        }
        // Busy blocks a second save while one is running; the finally block always clears it, even
        // when the save throws.
        if (!displayNameValid || busy) return false

        busy = true
        return try {
            binding.saveProfile(displayName.trim(), LanguageController.current.toAccountLanguage()).fold(
                onSuccess = {
                    error = null
                    refresh()
                    step == OnboardingStep.SETUP
                },
                onFailure = {
                    error = Strings.profile_save_failed
                    false
                },
            )
        } finally {
            busy = false
        }
    }

    fun back() {
        // Back only moves from SETUP to PROFILE; on any other step it does nothing.
        if (step == OnboardingStep.SETUP) step = OnboardingStep.PROFILE
    }
}
