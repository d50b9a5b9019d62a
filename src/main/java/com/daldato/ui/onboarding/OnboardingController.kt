package com.daldato.ui.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.DevelopmentLegalSessionReference
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.LegalStatus
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.localization.LanguageController
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock

class OnboardingController(
    private val service: VerificationService,
    private val clock: Clock = Clock.System,
    binding: OnboardingBinding? = null,
    private val emailService: AccountEmailVerification? = null,
    private val buildInfo: BuildInfo = BuildInfo(releaseBuild = false),
    private val developmentLegalSource: LegalDocumentSource? = null,
    // Resolves the binding on demand when no fixed one was supplied.
    private val bindingProvider: (() -> OnboardingBinding?)? = null,
    // Optional sign-in providers; null where unsupported.
    private val googleSignIn: GoogleAccountSignIn? = null,
    private val emailOtpSignIn: EmailOtpAccountSignIn? = null,
) {
    /**
     * Kept under its own name because the binding property below shadows the constructor
     * parameter.
     */
    private val fixedBinding: OnboardingBinding? = binding

    /** The binding to use right now, preferring a fixed one. */
    private val binding: OnboardingBinding?
        get() = fixedBinding ?: bindingProvider?.invoke()

    /** Whether the Google sign-in is offered. */
    val googleSignInAvailable: Boolean get() = googleSignIn != null

    /** A Google sign-in is in flight. */
    var googleSignInBusy by mutableStateOf(false)
        private set

    /** The last Google sign-in failure. */
    var googleSignInError by mutableStateOf<VerificationError?>(null)
        private set

    /** The email-OTP sign-in phase. */
    var emailAuthPhase by mutableStateOf(EmailAuthPhase.ENTER_DETAILS)
        private set

    /** The last email-OTP failure. */
    var emailAuthError by mutableStateOf<String?>(null)
        private set

    /** The verification code the user has typed for the email path. */
    var emailOtpCode by mutableStateOf("")

    /** Epoch millis after which a code may be requested again. */
    private var emailOtpResendAt by mutableStateOf<Long?>(null)

    /** Epoch millis after which the held code lapses. */
    private var emailOtpExpiresAt by mutableStateOf<Long?>(null)

    /** The pair a code was most recently requested for. */
    private var emailOtpRequestedFor: Pair<String, String>? = null

    private val developmentLegalSession = DevelopmentLegalSessionReference()
    private var developmentDocuments by mutableStateOf<List<LegalDocument>>(emptyList())
    private var developmentLegalAcceptances by mutableStateOf<List<Pair<String, Int>>>(emptyList())
    private var developmentPreview by mutableStateOf(false)
    private var developmentPreviewCompleted by mutableStateOf(false)

    /** The current onboarding step. */
    var step by mutableStateOf(OnboardingStep.VERIFY)
        private set

    /** The selected dialling code. */
    var dialCode by mutableStateOf(DialCodes.default)
    var discoverable by mutableStateOf(false)
        private set

    private var discoverySync: DiscoveryPreferenceSync? = null

    /** The digits as entered, without the code. */
    var mobileNumber by mutableStateOf("")
    var email by mutableStateOf("")
    var emailCode by mutableStateOf("")
    var emailVerification by mutableStateOf<VerificationState>(VerificationState.EnterDestination())
        private set
    var verifyAcknowledged = false
        private set
    var code by mutableStateOf("")
    var verification by mutableStateOf<VerificationState>(VerificationState.EnterDestination())
        private set
    var accountVerification by mutableStateOf<AccountVerification?>(null)
        private set

    var displayName by mutableStateOf("")
    var recommendedSetup by mutableStateOf(true)
    var agreedToLegal by mutableStateOf(false)
    var googleEmail by mutableStateOf("")
    var confirmedMobile by mutableStateOf("")
    var confirmationCompleted by mutableStateOf(false)
        private set
    var reconsentRequired by mutableStateOf(false)
        private set
    var correctionRequested by mutableStateOf(false)
        private set
    var mobileEntryConfirmed = false

    var authoritativeState by mutableStateOf<OnboardingState?>(null)
        private set
    var busy by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var preferences by mutableStateOf(AccountSetupPreferences.recommended(LanguageController.current.toAccountLanguage()))
        private set
    /** The legal-document list last displayed. */
    private var lastDisplayedDocuments: List<Pair<LegalDocument, LegalStatus>>? = null

    /** True once onboarding preferences have been populated. */
    var preferencesRestored = false
        private set

    private var sentTo: String? = null

    var myThought by mutableStateOf("")

    /** True once the user confirmed a language. */
    private var languageChosen = false

    /**
     * Runs the Google sign-in and, once signed in, polls the onboarding state until an
     * account verification appears or the attempts run out.
     */
    suspend fun signInWithGoogle() {
        // Without a Google provider the call does nothing; googleSignInAvailable reports the same
        // condition.
        val provider = googleSignIn ?: return
        // Refuses to start while another Google sign-in or any other busy operation is running, so
        // two flows never drive the shared state at once.
        if (googleSignInBusy || busy) return
        googleSignInBusy = true
        // Clears the previous failure so a stale error is not shown during the new attempt.
        googleSignInError = null
        try {
            when (val result = provider.signIn()) {
                GoogleSignInResult.SignedIn -> {
                    provider.diagnostic("ONBOARDING_STATE_LOAD_START")
                    // Polls up to 30 times with a 500 ms pause between tries, so a verification
                    // that never shows up is given up on after roughly 15 seconds of waiting.
                    for (attempt in 0 until 30) {
                        refresh()
                        // Stops polling as soon as a refresh yields an account verification; a
                        // later step may still be VERIFY, which is reported separately below.
                        if (accountVerification != null) break
                        delay(500L)
                    }
                    // The provider sign-in succeeded but no account verification arrived in time,
                    // so the verification flow is reset to destination entry and the failure is
                    // surfaced as service unavailable.
                    if (accountVerification == null) {
                        provider.diagnostic("ONBOARDING_STATE_LOAD_FAILURE")
                        verification = VerificationState.EnterDestination()
                        googleSignInError = VerificationError.SERVICE_UNAVAILABLE
                        provider.diagnostic("UI_TRANSITION_FAILURE")
                    } else {
                        provider.diagnostic("ONBOARDING_STATE_LOAD_SUCCESS")
                        // A loaded verification with the step still at VERIFY means the screen did
                        // not advance, so it is logged as a transition failure.
                        provider.diagnostic(
                            if (step == OnboardingStep.VERIFY) "UI_TRANSITION_FAILURE" else "UI_TRANSITION_SUCCESS"
                        )
                    }
                }
                // A user cancel leaves the error empty and records no diagnostic.
                GoogleSignInResult.Cancelled -> Unit
                is GoogleSignInResult.Failed -> {
                    googleSignInError = result.error
                    provider.diagnostic("UI_TRANSITION_FAILURE")
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation reaches the caller instead of being reported as a
            // sign-in failure by the generic handler below.
            throw e
        } catch (e: Exception) {
            // Any other exception from sign-in or refresh is shown as service unavailable rather
            // than propagated.
            googleSignInError = VerificationError.SERVICE_UNAVAILABLE
            provider.diagnostic("ONBOARDING_STATE_LOAD_FAILURE")
            provider.diagnostic("UI_TRANSITION_FAILURE")
        } finally {
            // Always cleared, including on cancellation and failure, so the sign-in button is
            // never left stuck busy.
            googleSignInBusy = false
        }
    }

    companion object {
        const val MAX_NAME = 50
        const val MAX_THOUGHT = 140
    }
}
