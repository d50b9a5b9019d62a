package com.daldato.ui.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import kotlin.time.Duration.Companion.seconds
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

class OnboardingController(
    private val service: VerificationService,
    private val clock: Clock = Clock.System,
) {
    private var verifyAcknowledged = false
    private var mobileEntryConfirmed = false

    private var preferencesRestored = false
    private var sentTo: String? = null

    var myThought by mutableStateOf("")
        private set

    /** True when the trimmed display name is between 1 and 50 characters long. */
    val displayNameValid: Boolean get() = displayName.trim().length in 1..50
    /**
     * Text beyond 140 characters is dropped.
     */
    fun updateMyThought(text: String) { myThought = text.take(140) }

    val profileContinueEnabled: Boolean get() = displayNameValid && !busy

    // ── Language ──
    private var languageChosen = false

    fun chooseLanguage(language: AppLanguage) {
        languageChosen = true
        LanguageController.setCurrent(language)
    }

    /** Falls back to English unless a language was chosen or preferences were restored. */
    fun ensureDefaultLanguage() {
        if (!languageChosen && !preferencesRestored) {
            LanguageController.setCurrent(AppLanguage.ENGLISH)
        }
    }

    // ── Code entry ──
    fun updateCode(text: String) {
        code = VerificationInput.cleanCode(text)
        (verification as? VerificationState.CodeSent)?.takeIf { it.error == VerificationError.INVALID_CODE }?.let {
            verification = it.copy(error = null)
        }
    }

    suspend fun sendCode() {
        // A second send is ignored while one is in flight or a code is being checked, so taps
        // cannot overlap requests.
        if (verification is VerificationState.Sending || (verification as? VerificationState.CodeSent)?.verifying == true) return
        if (!destinationValid) { verification = VerificationState.EnterDestination(VerificationError.INVALID_DESTINATION); return }
        // The destination is captured before suspending so later edits cannot change where the
        // verified code is tied to.
        val dest = destination
        verification = VerificationState.Sending
        when (val result = service.sendCode(channel, dest)) {
            is SendCodeResult.Sent -> {
                // The sent destination is kept apart from the editable field; verifyCode checks
                // against this value, not the current input.
                sentTo = dest; code = ""
                val now = clock.now()
                verification = VerificationState.CodeSent(
                    maskedDestination = VerificationInput.masked(channel, dest),
                    resendAt = now + result.resendAfterSeconds.seconds,
                    expiresAt = result.expiresInSeconds?.let { now + it.seconds },
                )
            }
            is SendCodeResult.Failed -> verification = VerificationState.EnterDestination(result.error)
        }
    }

    suspend fun resendCode() {
        val sent = verification as? VerificationState.CodeSent ?: return
        // Resending before resendAt does nothing; sendCode's own guards still apply after this.
        if (clock.now() < sent.resendAt) return
        sendCode()
    }

    /**
     * Expiry is inclusive: at exactly expiresAt the code is already expired.
     */
    fun codeExpired(now: Instant = clock.now()): Boolean =
        (verification as? VerificationState.CodeSent)?.expiresAt?.let { now >= it } ?: false

    suspend fun verifyCode() {
        val sent = verification as? VerificationState.CodeSent ?: return
        if (sent.verifying) return
        val dest = sentTo ?: return
        // Length and expiry are checked locally before any service call, keeping the CodeSent
        // state with an error.
        if (code.length !in 4..12) { verification = sent.copy(error = VerificationError.INVALID_CODE); return }
        if (codeExpired()) { verification = sent.copy(error = VerificationError.EXPIRED_CODE); return }
        verification = sent.copy(verifying = true, error = null)
        when (val result = service.verifyCode(channel, dest, code)) {
            VerifyCodeResult.Verified -> {
                // After refresh, a missing account verification turns success back into an
                // unavailable-service error.
                code = ""; verification = VerificationState.Verified; refresh()
                if (accountVerification == null)
                    verification = VerificationState.EnterDestination(VerificationError.SERVICE_UNAVAILABLE)
            }
            is VerifyCodeResult.Failed -> { code = ""; verification = sent.copy(verifying = false, error = result.error) }
        }
    }

    suspend fun continueFromVerify() {
        if (!mobileVerified) return
        verifyAcknowledged = true
        setStep(OnboardingStep.PROFILE)
    }

    fun continueFromMobile(): Boolean {
        if (!googleAuthenticated || !destinationValid || busy || completed) return false
        mobileEntryConfirmed = true
        correctionRequested = false
        setStep(OnboardingStep.CONFIRM)
        return true
    }

    companion object

}
