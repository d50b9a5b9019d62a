/*
 * Holds the onboarding flow as Compose snapshot state and moves the user between the VERIFY,
 * MOBILE, CONFIRM, PROFILE and SETUP steps. Sign-in arrives through Google, an emailed one-time
 * code, or a mobile code from the verification service. Each of these polls or calls refresh,
 * which reloads the authoritative onboarding state from the binding and derives the step, error
 * text, verification flags and legal-agreement reset from it. confirmOnboarding records consent
 * and the mobile destination, continueFromProfile saves the name and language, and finish saves
 * setup, accepts every displayed legal document and completes onboarding. On development builds a
 * preview mode swaps the binding for a local legal document source and acknowledgements scoped to
 * this controller's session.
 */
package com.daldato.ui.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DevelopmentLegalAcknowledgement
import com.daldato.shared.domain.DevelopmentLegalSessionReference
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SetupChoice
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Every collaborator except service is optional, and a null one turns off the matching path
 * through its Available flag or an early return. The binding is resolved on every read rather than
 * once at construction.
 */
class OnboardingController(
    private val service: VerificationService,
    private val clock: Clock = Clock.System,
    binding: OnboardingBinding? = null,
    private val emailService: AccountEmailVerification? = null,
    private val buildInfo: BuildInfo = DesktopBuildInfo.current(),
    private val developmentLegalSource: LegalDocumentSource? = null,
    // Resolves the binding on demand when no fixed one was supplied.
    private val bindingProvider: (() -> OnboardingBinding?)? = null,
    // Optional sign-in providers; null where unsupported.
    private val googleSignIn: GoogleAccountSignIn? = null,
    private val emailOtpSignIn: EmailOtpAccountSignIn? = null,
) {
    /**
     * The constructor argument is kept under another name so the binding getter can fall back to
     * bindingProvider. The provider is invoked again on each access, so two reads within one
     * method may return different bindings.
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
    var emailAuthPhase: EmailAuthPhase by mutableStateOf(EmailAuthPhase.ENTER_DETAILS)
        /**
         * Moves ENTER_DETAILS to SENDING to ENTER_CODE to VERIFYING to SIGNED_IN. Failures step
         * back to ENTER_CODE or ENTER_DETAILS, and the busy and request-sent getters below are
         * derived from it.
         */
        private set

    /** The last email-OTP failure. */
    var emailAuthError: EmailAuthError? by mutableStateOf(null)
        private set

    /** The verification code the user has typed for the email path. */
    var emailOtpCode: String by mutableStateOf("")
        private set

    /** When a code may be requested again. */
    var emailOtpResendAt: Instant? by mutableStateOf(null)
        private set

    /** When the held code lapses. */
    var emailOtpExpiresAt: Instant? by mutableStateOf(null)
        private set

    // Email and mobile are the identity tuple a code was most recently requested for.
    private var emailOtpRequestedFor: Pair<String, String>? = null

    val emailOtpSignInAvailable: Boolean
        get() = emailOtpSignIn != null

    /**
     * True while a request or a check is in flight, which makes requestEmailOtp and
     * changeEmailOtpDetails refuse to act.
     */
    val emailOtpSignInBusy: Boolean
        get() = emailAuthPhase == EmailAuthPhase.SENDING ||
            emailAuthPhase == EmailAuthPhase.VERIFYING

    /**
     * True once a code has been sent, including while that code is being checked.
     */
    val emailOtpRequestSent: Boolean
        get() = emailAuthPhase == EmailAuthPhase.ENTER_CODE ||
            emailAuthPhase == EmailAuthPhase.VERIFYING

    /**
     * Used to enable the send action. requestEmailOtp repeats the email and mobile checks itself
     * so it can report which of the two failed.
     */
    val canSendEmailOtp: Boolean
        get() = emailOtpSignInAvailable &&
            !emailOtpSignInBusy &&
            !busy &&
            emailValid &&
            destinationValid

    // Identifies the development legal acknowledgements made in this app session.
    private val developmentLegalSession = DevelopmentLegalSessionReference()
    /**
     * Preview-mode document states, rebuilt by refresh from developmentLegalSource and marked
     * accepted by finish.
     */
    private var developmentDocuments by mutableStateOf(emptyList<LegalDocumentState>())
    /**
     * Appended by finish in preview mode and read back by refresh to decide which preview
     * documents already count as accepted.
     */
    var developmentLegalAcceptances by mutableStateOf(emptyList<DevelopmentLegalAcknowledgement>())
        private set
    /**
     * Switches source with developmentPreview, so legalDocumentsReady, canFinish and the UI see
     * either the local preview documents or the authoritative ones. A missing authoritative state
     * gives an empty list.
     */
    val displayedLegalDocuments: List<LegalDocumentState>
        get() =
            if (developmentPreview) {
                developmentDocuments
            } else {
                authoritativeState?.documents.orEmpty()
            }

    // Ready when both legal documents are present once each and are available.
    val legalDocumentsReady: Boolean
        get() {
            val documents = displayedLegalDocuments
            // The size check together with the set equality rejects a list that repeats one id,
            // for example TERMS twice. The set equality also requires every LegalDocumentId entry
            // to be present.
            return documents.size == 2 &&
                documents.map(LegalDocumentState::id).toSet() == LegalDocumentId.entries.toSet() &&
                documents.all { document -> document.document != null && document.status != LegalStatus.UNAVAILABLE }
        }
    /**
     * Set only by continueWithoutVerification and never cleared here. Once on, it diverts refresh,
     * canFinish, confirmOnboarding, continueFromProfile and finish to their preview branches.
     */
    var developmentPreview by mutableStateOf(false)
        private set
    /**
     * Set by finish in preview mode and cleared by refresh whenever the preview document set
     * changes.
     */
    var developmentPreviewCompleted by mutableStateOf(false)
        private set

    /** The current onboarding step. */
    var step by mutableStateOf(OnboardingStep.VERIFY)
        private set
    /**
     * Fixed to MOBILE, so sendCode and verifyCode always address the mobile channel.
     */
    val channel: VerificationChannel
        get() = VerificationChannel.MOBILE

    /** The selected dialling code. */
    var dialCode by mutableStateOf(DialCodes.default)
    /**
     * Read only by finish, which tries to turn on contact discovery after a successful completion
     * when this is true.
     */
    var discoverable by mutableStateOf(false)
    /**
     * When null, finish never persists the discovery preference, because the apply call cannot
     * report success.
     */
    var discoverySync: DiscoveryPreferenceSync? = null

    /** The digits as entered, without the code. */
    var mobileNumber by mutableStateOf("")
    /**
     * Read by both the email-OTP path and the separate email-code path, and edited through
     * updateEmail with a 254-character cap.
     */
    var email by mutableStateOf("")
    var emailCode by mutableStateOf("")
        private set

    val emailVerificationAvailable: Boolean
        get() = emailService != null

    /**
     * State of the email code sent through emailService, tracked apart from the mobile
     * verification state and allowed only after the mobile is verified.
     */
    var emailVerification by mutableStateOf<VerificationState>(VerificationState.EnterDestination())
        private set
    /**
     * Set by continueFromVerify. Until then, refresh keeps the step on VERIFY after a successful
     * mobile code even when the stage has moved on.
     */
    private var verifyAcknowledged = false
    var code by mutableStateOf("")
        private set
    var verification by mutableStateOf<VerificationState>(VerificationState.EnterDestination())
        private set
    /**
     * Set to VERIFIED by refresh once the loaded state shows a signed-in account. Every sign-in
     * path polls until it becomes non-null.
     */
    var accountVerification by mutableStateOf<AccountVerification?>(null)
        private set

    var displayName by mutableStateOf("")
    var recommendedSetup by mutableStateOf(true)
    /**
     * Cleared by refresh whenever the displayed documents or their statuses change, and by finish
     * when recording fails, so agreement never carries over to a different document list.
     */
    var agreedToLegal by mutableStateOf(false)
    var googleEmail by mutableStateOf("")
        private set
    var confirmedMobile by mutableStateOf("")
        private set
    var confirmationCompleted by mutableStateOf(false)
        private set
    /**
     * Derived by refresh and cleared after a successful confirmOnboarding. While true,
     * confirmOnboarding renews consent instead of confirming the mobile.
     */
    var reconsentRequired by mutableStateOf(false)
        private set
    /**
     * Set by changeConfirmation and cleared by continueFromMobile and by a successful
     * confirmation.
     */
    var correctionRequested by mutableStateOf(false)
        private set
    /**
     * Set by continueFromMobile or a verified email OTP, and reset by changeConfirmation and
     * switchGoogleAccount. refresh and confirmOnboarding use it to allow CONFIRM with a first-time
     * mobile.
     */
    private var mobileEntryConfirmed = false

    /**
     * Last state read from the binding or returned by confirmation or completion. Null means no
     * state could be loaded.
     */
    var authoritativeState by mutableStateOf<OnboardingState?>(null)
        private set
    /**
     * Guards the binding-backed calls against overlapping one another, and is read by most of the
     * enabling getters.
     */
    var busy by mutableStateOf(false)
        private set
    /**
     * A message taken from Strings, or null when the last operation reported no failure.
     */
    var error by mutableStateOf<String?>(null)
        private set
    /**
     * Starts as the recommended preferences for the current language. refresh replaces it with
     * saved preferences, and finish overlays the live language, theme and motion settings before
     * saving.
     */
    var preferences by mutableStateOf(AccountSetupPreferences.recommended(LanguageController.current.toAccountLanguage()))
    /** The legal-document list last displayed. */
    private var lastDisplayedDocuments: List<Pair<LegalDocument?, LegalStatus>>? = null

    /** True once onboarding preferences have been populated. */
    private var preferencesRestored = false

    /**
     * The mobile destination the outstanding code was sent to. verifyCode checks the code against
     * this value even if the number field has changed since.
     */
    private var sentTo: String? = null

    var myThought by mutableStateOf("")
        private set

    /** True once the user confirmed a language. */
    private var languageChosen = false

    /**
     * Runs the Google sign-in and, once signed in, polls the onboarding state until an
     * account verification appears or the attempts run out.
     */
    suspend fun signInWithGoogle() {
        // Returns without any state change when no Google provider was supplied.
        val provider = googleSignIn ?: return
        if (googleSignInBusy || busy) return
        googleSignInBusy = true
        googleSignInError = null
        try {
            when (val result = provider.signIn()) {
                GoogleSignInResult.SignedIn -> {
                    provider.diagnostic("ONBOARDING_STATE_LOAD_START")
                    // Calls refresh up to 30 times with 500 ms pauses, about 15 seconds plus
                    // refresh time, stopping as soon as a signed-in account appears.
                    for (attempt in 0 until 30) {
                        refresh()
                        if (accountVerification != null) break
                        delay(500L)
                    }
                    if (accountVerification == null) {
                        provider.diagnostic("ONBOARDING_STATE_LOAD_FAILURE")
                        // Polling ran out, so the mobile flow is reset and the failure is shown as
                        // service unavailable.
                        verification = VerificationState.EnterDestination()
                        googleSignInError = VerificationError.SERVICE_UNAVAILABLE
                        provider.diagnostic("UI_TRANSITION_FAILURE")
                    } else {
                        provider.diagnostic("ONBOARDING_STATE_LOAD_SUCCESS")
                        // An account was found but refresh left the step on VERIFY, which is
                        // reported as a failed transition.
                        provider.diagnostic(
                            if (step == OnboardingStep.VERIFY) "UI_TRANSITION_FAILURE" else "UI_TRANSITION_SUCCESS"
                        )
                    }
                }
                // A cancelled sign-in leaves no error and no diagnostic.
                GoogleSignInResult.Cancelled -> Unit
                is GoogleSignInResult.Failed -> {
                    googleSignInError = result.error
                    provider.diagnostic("UI_TRANSITION_FAILURE")
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so coroutine cancellation propagates instead of being shown as a service
            // failure.
            throw e
        } catch (e: Exception) {
            googleSignInError = VerificationError.SERVICE_UNAVAILABLE
            provider.diagnostic("ONBOARDING_STATE_LOAD_FAILURE")
            provider.diagnostic("UI_TRANSITION_FAILURE")
        } finally {
            // Cleared on every exit, including cancellation, so the Google button becomes usable
            // again.
            googleSignInBusy = false
        }
    }

    /**
     * Runs a new sign-in. Only when it ends without error and with a different verified email are
     * the entered mobile and its confirmation discarded, returning the user to MOBILE. A cancelled
     * or refused sign-in leaves googleEmail unchanged and so changes nothing here.
     */
    suspend fun switchGoogleAccount() {
        val previousGoogleEmail = googleEmail
        signInWithGoogle()
        if (googleSignInError == null && googleEmail != previousGoogleEmail) {
            mobileNumber = ""
            mobileEntryConfirmed = false
            confirmationCompleted = false
            step = OnboardingStep.MOBILE
        }
    }

    suspend fun requestEmailOtp() {
        val provider = emailOtpSignIn ?: return
        if (emailOtpSignInBusy || busy) return
        // Input problems are reported through emailAuthError without leaving the current phase.
        if (!emailValid) {
            emailAuthError = EmailAuthError.INVALID_EMAIL
            return
        }
        if (!destinationValid) {
            emailAuthError = EmailAuthError.INVALID_MOBILE
            return
        }
        val cleanEmail = email.trim()
        val mobile = destination
        // Kept so that a failed resend from ENTER_CODE leaves the user on the code screen instead
        // of the details form.
        val priorPhase = emailAuthPhase
        emailAuthPhase = EmailAuthPhase.SENDING
        emailAuthError = null
        try {
            when (val result = provider.requestOtp(cleanEmail, mobile)) {
                is EmailOtpRequestResult.Sent -> {
                    // Remembers which email and mobile pair the outstanding code was issued for.
                    emailOtpRequestedFor = cleanEmail to mobile
                    emailOtpCode = ""
                    // A negative resend delay is clamped to zero, which allows an immediate
                    // resend. For example, a delay of 30 gives now plus 30 seconds, while a delay
                    // of -5 gives now.
                    emailOtpResendAt = clock.now() + result.resendAfterSeconds.coerceAtLeast(0).seconds
                    // Left null when the provider gives no lifetime, so no expiry is tracked.
                    emailOtpExpiresAt = result.expiresInSeconds?.let { clock.now() + it.seconds }
                    emailAuthPhase = EmailAuthPhase.ENTER_CODE
                }
                is EmailOtpRequestResult.Failed -> {
                    emailAuthError = result.error
                    emailAuthPhase = if (priorPhase == EmailAuthPhase.ENTER_CODE) {
                        EmailAuthPhase.ENTER_CODE
                    } else {
                        EmailAuthPhase.ENTER_DETAILS
                    }
                    provider.diagnostic("EMAIL_AUTH_REQUEST_FAILED reason=${result.error}")
                }
            }
        } catch (cancellation: CancellationException) {
            // Restores the phase from before SENDING so the UI is not left stuck mid-request.
            emailAuthPhase = priorPhase
            throw cancellation
        } catch (e: Exception) {
            emailAuthError = EmailAuthError.UNEXPECTED
            emailAuthPhase = if (priorPhase == EmailAuthPhase.ENTER_CODE) {
                priorPhase
            } else {
                EmailAuthPhase.ENTER_DETAILS
            }
            provider.diagnostic("EMAIL_AUTH_REQUEST_FAILED reason=UNEXPECTED")
        }
    }

    suspend fun verifyEmailOtp() {
        val provider = emailOtpSignIn ?: return
        // Only a code entered from the ENTER_CODE phase can be checked, which also blocks a second
        // check while one is running.
        if (emailAuthPhase != EmailAuthPhase.ENTER_CODE || busy) {
            return
        }
        // Six decimal digits, ASCII-only.
        if (!emailOtpCode.matches(Regex("[0-9]{6}"))) {
            emailAuthError = EmailAuthError.INVALID_CODE
            return
        }
        emailAuthPhase = EmailAuthPhase.VERIFYING
        emailAuthError = null
        try {
            when (val result = provider.verifyOtp(emailOtpCode)) {
                is EmailOtpVerifyResult.Verified -> {
                    // A verified access code is consumed immediately.
                    emailOtpCode = ""
                    // The mobile was already sent with the code request, so it counts as
                    // confirmed. refresh can then go straight to CONFIRM while the entered number
                    // stays valid.
                    mobileEntryConfirmed = true
                    // Poll until the account state becomes available.
                    for (attempt in 0 until 20) {
                        refresh()
                        if (accountVerification != null) break
                        delay(250)
                    }
                    // No account state appeared, so the flow restarts from the details form rather
                    // than asking for the spent code again.
                    if (accountVerification == null) {
                        emailAuthError = EmailAuthError.SESSION_FAILURE
                        emailAuthPhase = EmailAuthPhase.ENTER_DETAILS
                        provider.diagnostic("EMAIL_AUTH_ACCOUNT_STATE_UNAVAILABLE")
                        return
                    }
                    emailAuthPhase = EmailAuthPhase.SIGNED_IN
                    provider.diagnostic("EMAIL_AUTH_SIGNED_IN step=$step")
                }
                is EmailOtpVerifyResult.Failed -> {
                    emailAuthError = result.error
                    // Only an invalid code clears the typed digits; for other errors the code
                    // stays in place for a retry.
                    if (result.error == EmailAuthError.INVALID_CODE) {
                        emailOtpCode = ""
                    }
                    emailAuthPhase = EmailAuthPhase.ENTER_CODE
                    provider.diagnostic("EMAIL_AUTH_VERIFY_FAILED reason=${result.error}")
                }
            }
        } catch (cancellation: CancellationException) {
            // Cancellation returns to ENTER_CODE so the user can submit the code again.
            emailAuthPhase = EmailAuthPhase.ENTER_CODE
            throw cancellation
        } catch (e: Exception) {
            emailAuthError = EmailAuthError.UNEXPECTED
            emailAuthPhase = EmailAuthPhase.ENTER_CODE
            provider.diagnostic("EMAIL_AUTH_VERIFY_FAILED reason=UNEXPECTED")
        }
    }

    /**
     * Offered only on development builds, when nothing is running, onboarding is not complete, and
     * no mobile code is being sent or checked.
     */
    val canPreviewWithoutVerification: Boolean
        get() = buildInfo.isDevelopmentBuild &&
            !busy &&
            !completed &&
            verification !is VerificationState.Sending &&
            (verification as? VerificationState.CodeSent)?.verifying != true

    /**
     * Clears both codes, the sent-to number and both verification states before entering preview,
     * then jumps straight to PROFILE. Returns false without changing anything when the preview is
     * not allowed.
     */
    fun continueWithoutVerification(): Boolean {
        if (!canPreviewWithoutVerification) return false
        code = ""
        emailCode = ""
        sentTo = null
        developmentPreview = true
        accountVerification = null
        verification = VerificationState.EnterDestination()
        emailVerification = VerificationState.EnterDestination()
        error = null
        step = OnboardingStep.PROFILE
        return true
    }

    /**
     * False while emailOtpResendAt is null, which holds before the first send and after
     * changeEmailOtpDetails.
     */
    fun canResendEmailOtp(now: Instant = clock.now()): Boolean =
        emailAuthPhase == EmailAuthPhase.ENTER_CODE && emailOtpResendAt?.let { now >= it } == true

    suspend fun resendEmailOtp() {
        if (!canResendEmailOtp()) return
        requestEmailOtp()
    }

    /**
     * Refused while sending or verifying. Otherwise it forgets the code and both timers and
     * returns to the details form.
     */
    fun changeEmailOtpDetails() {
        if (emailOtpSignInBusy) return
        emailOtpCode = ""
        emailAuthError = null
        emailOtpResendAt = null
        emailOtpExpiresAt = null
        emailAuthPhase = EmailAuthPhase.ENTER_DETAILS
    }

    fun updateEmailOtpCode(text: String) {
        // Keeps only digits, at most six of them; for example "12-34 567" becomes "123456".
        // Char.isDigit also accepts non-ASCII digits, which the regex in verifyEmailOtp then
        // rejects as INVALID_CODE.
        emailOtpCode = text.filter(Char::isDigit).take(6)
        // Editing clears only an invalid-code error, so other errors stay visible.
        if (emailAuthError == EmailAuthError.INVALID_CODE) emailAuthError = null
    }

    val completed: Boolean get() = authoritativeState?.legallyComplete == true
    /**
     * In preview mode it additionally needs a development build, a valid name and the SETUP step.
     * Otherwise it needs a binding and a state without a failure. Both modes need agreement and
     * ready documents.
     */
    val canFinish: Boolean get() = if (developmentPreview) {
        buildInfo.isDevelopmentBuild && !busy && displayNameValid && step == OnboardingStep.SETUP && agreedToLegal && legalDocumentsReady
    } else binding != null && !busy && agreedToLegal && authoritativeState?.failure == null && legalDocumentsReady

    suspend fun refresh() {
        if (developmentPreview) {
            // A missing source or a failed read yields an empty list, which makes
            // legalDocumentsReady false.
            val result = developmentLegalSource?.current()?.getOrNull()
            val refreshedDocuments = result?.documents.orEmpty().map {
                // A document counts as accepted only if this controller's session acknowledged an
                // equal document, so a changed document needs a new acknowledgement.
                val hasCurrentAck = developmentLegalAcceptances.any { ack ->
                    ack.sessionReference == developmentLegalSession && ack.document == it
                }
                LegalDocumentState(
                    id = it.id,
                    document = it,
                    status = if (hasCurrentAck) LegalStatus.ACCEPTED_CURRENT
                    else LegalStatus.ACCEPTANCE_REQUIRED,
                    latestAcceptance = null,
                    satisfied = hasCurrentAck
                )
            }
            if (refreshedDocuments.map { it.document } != developmentDocuments.map { it.document }) {
                // A changed document set invalidates any earlier agreement.
                agreedToLegal = false
                developmentPreviewCompleted = false
            }
            developmentDocuments = refreshedDocuments
            return
        }
        // A missing binding, a missing state function and a failed load all produce a null state.
        authoritativeState = binding?.state?.invoke()?.getOrNull()
        // Documents are compared together with their statuses, so a status change on its own also
        // clears agreement.
        val currentDocuments = authoritativeState?.documents?.map { it.document to it.status }
        if (currentDocuments != lastDisplayedDocuments) {
            // Agreement applies only to the documents currently displayed.
            agreedToLegal = false
        }
        lastDisplayedDocuments = currentDocuments
        val state = authoritativeState
        // With no state, or a state still at OTP verification, everything drops back to VERIFY
        // with the unavailable message.
        if (state == null || state.stage == OnboardingStage.OTP_VERIFICATION) {
            accountVerification = null
            googleEmail = ""
            step = OnboardingStep.VERIFY
            error = Strings.verify_unavailable
            return
        }
        googleEmail = state.verifiedEmail.orEmpty()
        // Accounts signed in through the provider follow the MOBILE and CONFIRM path instead of
        // the stage mapping below.
        if (signedInThroughAlphaIdentity(state)) {
            accountVerification = AccountVerification.VERIFIED
            // Renewal is needed only when some document asks for reconsent and the mobile is
            // already user-confirmed or verified.
            reconsentRequired = state.documents.any { it.status == LegalStatus.RECONSENT_REQUIRED } && state.contacts.mobile in setOf(
                ContactVerificationStatus.USER_CONFIRMED,
                ContactVerificationStatus.VERIFIED
            )
            // For example, a legally complete account, or one needing renewal, goes to CONFIRM. An
            // incomplete account goes to CONFIRM only with a confirmed and valid number, and to
            // MOBILE otherwise.
            step = if (reconsentRequired || state.legallyComplete) OnboardingStep.CONFIRM
            else if (mobileEntryConfirmed && destinationValid) OnboardingStep.CONFIRM else OnboardingStep.MOBILE
            error = state.failure?.let { Strings.legal_unavailable_cannot_finish }
            return
        }
        val scopedStep = when (state.stage) {
            OnboardingStage.OTP_VERIFICATION -> OnboardingStep.VERIFY
            OnboardingStage.BASIC_IDENTITY -> OnboardingStep.PROFILE
            else -> OnboardingStep.SETUP
        }
        // Even when the stage has moved past verification, the step stays on VERIFY after a
        // successful mobile code until continueFromVerify sets verifyAcknowledged.
        step = if (scopedStep != OnboardingStep.VERIFY && verification is VerificationState.Verified && !verifyAcknowledged) OnboardingStep.VERIFY else scopedStep
        if (state.stage == OnboardingStage.OTP_VERIFICATION) {
            error = if (state.failure == null) null else Strings.legal_unavailable_cannot_finish
            return
        }
        accountVerification = AccountVerification.VERIFIED
        // Once preferences have been restored, they are loaded again only for a legally complete
        // account.
        if (preferencesRestored && !state.legallyComplete) {
            error = if (state.failure == null) null else Strings.legal_unavailable_cannot_finish
            return
        }
        val settings = binding?.settings
        if (settings == null) {
            error = if (state.failure == null) null else Strings.legal_unavailable_cannot_finish
            return
        }
        // A failed load leaves both the current preferences and the global controllers untouched.
        val loadedPreferences = settings.load().getOrNull()
        if (loadedPreferences != null) {
            preferences = loadedPreferences
            preferencesRestored = true
            // Applies the saved language, theme and reduced-motion choice globally. A theme string
            // that matches no lowercased ThemeMode name falls back to SYSTEM.
            LanguageController.current = loadedPreferences.settings.language.toAppLanguage()
            ThemeController.mode = ThemeMode.entries.firstOrNull { it.name.lowercase() == loadedPreferences.settings.theme } ?: ThemeMode.SYSTEM
            MotionController.reduceMotion = loadedPreferences.settings.reducedMotion
        }
        error = if (state.failure == null) null else Strings.legal_unavailable_cannot_finish
    }

    val destination: String get() = VerificationInput.mobileDestination(dialCode, mobileNumber)

    val destinationValid: Boolean get() = VerificationInput.isValidMobile(dialCode, mobileNumber)

    val mobileVerified: Boolean
        get() = authoritativeState?.contacts?.mobile == ContactVerificationStatus.VERIFIED

    /**
     * False while no state is loaded.
     */
    val googleAuthenticated: Boolean
        get() = authoritativeState?.let { signedInThroughAlphaIdentity(it) } ?: false

    /**
     * True when the state records a verified sign-in or a verified provider contact.
     */
    private fun signedInThroughAlphaIdentity(state: OnboardingState): Boolean =
        state.signInVerified || state.contacts.provider == ContactVerificationStatus.VERIFIED

    /** True when the trimmed display name is between 1 and 50 characters long. */
    val displayNameValid: Boolean get() = displayName.trim().length in 1..50
    /**
     * Truncates to 140 characters, the same limit as MAX_THOUGHT.
     */
    fun updateMyThought(text: String) { myThought = text.take(140) }

    val profileContinueEnabled: Boolean get() = displayNameValid && !busy

    // ── Language ──

    fun chooseLanguage(language: AppLanguage) {
        // Marks the language as chosen so that ensureDefaultLanguage will not override it.
        languageChosen = true
        LanguageController.current = language
    }

    /** Falls back to English unless a language was chosen or preferences were restored. */
    fun ensureDefaultLanguage() {
        // Neither a user choice nor restored preferences exist, so the language is reset to
        // English.
        if (!languageChosen && !preferencesRestored) {
            LanguageController.current = AppLanguage.ENGLISH
        }
    }

    // ── Code entry ──
    fun updateCode(text: String) {
        // Editing the code clears only an INVALID_CODE error on a sent code.
        code = VerificationInput.cleanCode(text)
        (verification as? VerificationState.CodeSent)?.takeIf { it.error == VerificationError.INVALID_CODE }?.let {
            verification = it.copy(error = null)
        }
    }

    suspend fun sendCode() {
        // Ignored while a send or a check is already running.
        if (verification is VerificationState.Sending || (verification as? VerificationState.CodeSent)?.verifying == true) return
        if (!destinationValid) { verification = VerificationState.EnterDestination(VerificationError.INVALID_DESTINATION); return }
        val dest = destination
        verification = VerificationState.Sending
        when (val result = service.sendCode(channel, dest)) {
            is SendCodeResult.Sent -> {
                // The destination is pinned in sentTo, and any previously typed code is cleared.
                sentTo = dest; code = ""
                val now = clock.now()
                // Unlike the email-OTP path, the resend delay is not clamped here.
                verification = VerificationState.CodeSent(
                    masked = VerificationInput.masked(channel, dest),
                    resendAt = now + result.resendAfterSeconds.seconds,
                    expiresAt = result.expiresInSeconds?.let { now + it.seconds },
                )
            }
            is SendCodeResult.Failed -> verification = VerificationState.EnterDestination(result.error)
        }
    }

    suspend fun resendCode() {
        // Resending is allowed only from CodeSent and only once the resend time has been reached.
        val sent = verification as? VerificationState.CodeSent ?: return
        if (clock.now() < sent.resendAt) return
        sendCode()
    }

    fun codeExpired(now: Instant = clock.now()): Boolean =
        (verification as? VerificationState.CodeSent)?.expiresAt?.let { now >= it } ?: false

    suspend fun verifyCode() {
        val sent = verification as? VerificationState.CodeSent ?: return
        if (sent.verifying) return
        // Requires a recorded destination, so a code cannot be checked after changeDestination.
        val dest = sentTo ?: return
        // For example, a three-character code fails here as INVALID_CODE without any call to the
        // service.
        if (code.length !in 4..12) { verification = sent.copy(error = VerificationError.INVALID_CODE); return }
        if (codeExpired()) { verification = sent.copy(error = VerificationError.EXPIRED_CODE); return }
        verification = sent.copy(verifying = true, error = null)
        when (val result = service.verifyCode(channel, dest, code)) {
            VerifyCodeResult.Verified -> {
                // On success, refresh must find a signed-in account. If it does not, the state
                // falls back to the destination form with SERVICE_UNAVAILABLE.
                code = ""; verification = VerificationState.Verified; refresh()
                if (accountVerification == null)
                    verification = VerificationState.EnterDestination(VerificationError.SERVICE_UNAVAILABLE)
            }
            is VerifyCodeResult.Failed -> { code = ""; verification = sent.copy(verifying = false, error = result.error) }
        }
    }

    suspend fun continueFromVerify() {
        // Only an authoritative VERIFIED mobile status allows the user to move past VERIFY.
        if (!mobileVerified) return
        verifyAcknowledged = true
        step = OnboardingStep.PROFILE
    }

    fun continueFromMobile(): Boolean {
        // Requires a provider sign-in, a valid number, no running work and incomplete onboarding.
        if (!googleAuthenticated || !destinationValid || busy || completed) return false
        mobileEntryConfirmed = true
        correctionRequested = false
        step = OnboardingStep.CONFIRM
        return true
    }

    val emailValid: Boolean get() = VerificationInput.isValidEmail(email)

    suspend fun confirmOnboarding(): Boolean {
        if (developmentPreview) {
            confirmationCompleted = true
            correctionRequested = false
            step = OnboardingStep.PROFILE
            return true
        }
        val app = binding ?: return false
        if (busy || !googleAuthenticated) return false
        val authorisedForRenewal = reconsentRequired
        val authorisedForMobileVerification = mobileEntryConfirmed && destinationValid
        // Because && binds tighter than ||, authorisation fails only when neither renewal nor a
        // confirmed, valid mobile applies. Missing documents or a blank email refuse in any case.
        if (!authorisedForRenewal && !authorisedForMobileVerification ||
            !legalDocumentsReady ||
            googleEmail.isBlank()
        ) return false

        busy = true
        error = null
        return try {
            // legalDocumentsReady, checked just above, guarantees each document is present. A
            // missing state returns false, and finally still resets busy.
            val documents = authoritativeState?.documents
                ?.map { it.document!! }
                ?: return false
            // singleOrNull also returns false if a document id appears twice.
            val terms = documents.singleOrNull { it.id == LegalDocumentId.TERMS } ?: return false
            val privacy = documents.singleOrNull { it.id == LegalDocumentId.PRIVACY } ?: return false
            // A renewal only re-records consent; a first confirmation also records the mobile destination.
            val result = if (reconsentRequired) {
                app.renewConsent(
                    terms.version,
                    terms.revision,
                    terms.locale,
                    privacy.version,
                    privacy.revision,
                    privacy.locale,
                )
            } else {
                app.confirmAndComplete(
                    VerificationInput.mobileDestination(dialCode, mobileNumber),
                    terms.version,
                    terms.revision,
                    terms.locale,
                    privacy.version,
                    privacy.revision,
                    privacy.locale,
                    buildInfo.versionName,
                )
            }
            // A successful result becomes the new authoritative state and moves the user on to
            // PROFILE.
            result.onSuccess { state ->
                authoritativeState = state
                confirmationCompleted = true
                reconsentRequired = false
                correctionRequested = false
                step = OnboardingStep.PROFILE
            }
            result.onFailure {
                error = Strings.legal_record_unavailable
            }
            result.isSuccess
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (e: Exception) {
            error = Strings.legal_record_unavailable
            false
        } finally {
            busy = false
        }
    }

    /**
     * Withdraws the confirmation and reopens MOBILE so the number can be edited and confirmed
     * again.
     */
    fun changeConfirmation() {
        correctionRequested = true
        confirmationCompleted = false
        mobileEntryConfirmed = false
        step = OnboardingStep.MOBILE
    }

    fun updateEmail(text: String) {
        // Email edits are ignored while a code is being sent or is outstanding, so the address a
        // code was sent to cannot drift before verification.
        when (emailVerification) {
            is VerificationState.CodeSent, is VerificationState.Sending -> return
            else -> Unit
        }
        email = text.take(254)
        // Any error, or an earlier Verified state, resets to a clean destination form, so changing
        // the email drops a completed verification.
        if (emailVerification !is VerificationState.EnterDestination ||
            (emailVerification as VerificationState.EnterDestination).error != null
        ) {
            emailVerification = VerificationState.EnterDestination()
        }
    }

    fun updateEmailCode(text: String) {
        emailCode = VerificationInput.cleanCode(text)
        (emailVerification as? VerificationState.CodeSent)
            ?.takeIf { it.error == VerificationError.INVALID_CODE }
            ?.let { emailVerification = it.copy(error = null) }
    }

    suspend fun sendEmailCode() {
        val verifier = emailService ?: return
        // Email codes are sent only after the mobile is verified, and never while a send is in
        // flight.
        if (!mobileVerified || emailVerification is VerificationState.Sending) return
        if (!emailValid) {
            emailVerification = VerificationState.EnterDestination(VerificationError.INVALID_DESTINATION)
            return
        }
        val destination = email.trim()
        emailVerification = VerificationState.Sending
        val nextState = when (val result = verifier.sendCode(destination)) {
            is SendCodeResult.Sent -> {
                emailCode = ""
                val issuedAt = clock.now()
                VerificationState.CodeSent(
                    masked = VerificationInput.masked(
                        VerificationChannel.EMAIL,
                        destination,
                    ),
                    resendAt = issuedAt + result.resendAfterSeconds.toDuration(DurationUnit.SECONDS),
                    expiresAt = result.expiresInSeconds
                        ?.let { issuedAt + it.toDuration(DurationUnit.SECONDS) },
                )
            }

            is SendCodeResult.Failed -> VerificationState.EnterDestination(result.error)
        }
        emailVerification = nextState
    }

    fun emailCodeExpired(now: Instant = clock.now()): Boolean {
        val current = emailVerification as? VerificationState.CodeSent ?: return false
        return current.expiresAt?.let { now >= it } == true
    }

    suspend fun resendEmailCode() {
        val current = emailVerification as? VerificationState.CodeSent ?: return
        if (clock.now() < current.resendAt) return
        // Resets to the form before sending again, so a send that returns early leaves the form
        // instead of the old code.
        emailVerification = VerificationState.EnterDestination()
        sendEmailCode()
    }

    suspend fun verifyEmailCode() {
        val service = emailService ?: return
        val state = emailVerification as? VerificationState.CodeSent ?: return
        if (state.verifying) return

        if (emailCode.length !in 4..12) {
            emailVerification = state.copy(error = VerificationError.INVALID_CODE)
            return
        }
        if (emailCodeExpired()) {
            emailVerification = state.copy(error = VerificationError.EXPIRED_CODE)
            return
        }
        emailVerification = state.copy(verifying = true, error = null)
        // The address cannot have changed since sending, because updateEmail ignores edits while a
        // code is outstanding.
        emailVerification = when (val result = service.verifyCode(email.trim(), emailCode)) {
            VerifyCodeResult.Verified -> VerificationState.Verified
            is VerifyCodeResult.Failed -> state.copy(verifying = false, error = result.error)
        }
        // The typed code is cleared after both outcomes.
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
            // In preview mode nothing is saved, and only the name is checked before moving to
            // SETUP.
            if (!displayNameValid) return false
            step = OnboardingStep.SETUP
            return true
        }

        // Captures the binding once so the whole save works against a single instance.
        val binding = binding
        if (binding == null) {
            error = Strings.verify_unavailable
            return false
        }
        if (!displayNameValid || busy) return false

        busy = true
        return try {
            // On success, the result is whether refresh moved the step to SETUP; on failure, it is
            // false with an error.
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
        // Only SETUP has a way back, to PROFILE; every other step is unaffected.
        if (step == OnboardingStep.SETUP) step = OnboardingStep.PROFILE
    }

    suspend fun finish(applicationVersion: String? = null): Boolean {
        if (developmentPreview) {
            // Refreshes first and refuses if the preview documents changed, because the user
            // agreed to a different list.
            val displayedBefore = developmentDocuments.map { it.document }
            refresh()
            if (displayedBefore != developmentDocuments.map { it.document }) return false
            if (!buildInfo.isDevelopmentBuild || !canFinish || step != OnboardingStep.SETUP) return false
            val acceptedAt = clock.now()
            // Adds acknowledgements only for documents not yet acknowledged in this session. Each
            // one uses ACCEPT when explicit acceptance is required and ACKNOWLEDGE otherwise.
            developmentLegalAcceptances += developmentDocuments
                .filter { state -> developmentLegalAcceptances.none { it.sessionReference === developmentLegalSession && it.document == state.document } }
                .map { state ->
                    val document = checkNotNull(state.document)
                    DevelopmentLegalAcknowledgement(
                        developmentLegalSession, document,
                        if (document.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE,
                        acceptedAt, applicationVersion,
                    )
                }
            developmentDocuments = developmentDocuments.map {
                it.copy(status = LegalStatus.ACCEPTED_CURRENT, satisfied = true)
            }
            developmentPreviewCompleted = true
            return true
        }
        val app = binding ?: return false
        if (!canFinish) return false
        busy = true
        error = null
        try {
            // canFinish required ready documents, so the state and each of its documents are
            // present here.
            val displayed = authoritativeState!!.documents.map { it.document!! }
            // Overlays the live language, theme and motion settings on the held preferences.
            val selected = preferences.copy(settings = preferences.settings.copy(
                language = LanguageController.current.toAccountLanguage(),
                theme = ThemeController.mode.name.lowercase(),
                reducedMotion = MotionController.reduceMotion,
            ))
            // The CUSTOM choice sends the overlaid preferences, while RECOMMENDED sends null.
            app.saveSetup(when { recommendedSetup -> SetupChoice.RECOMMENDED; else -> SetupChoice.CUSTOM }, selected.takeIf { !recommendedSetup }, true).getOrThrow()
            // Accepts each displayed document in order. getOrThrow turns the first failure into
            // the catch below, which leaves the earlier acceptances in place.
            displayed.forEach { app.accept(it, if (it.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE, true, applicationVersion).getOrThrow() }
            authoritativeState = app.complete().getOrThrow()
            // complete may succeed without the state being legally complete, and that case is
            // reported as unable to finish.
            if (!completed) error = Strings.legal_unavailable_cannot_finish
            if (completed && discoverable) {
                // Discovery is turned on only after completion, and only when the sync object
                // reports it applied.
                val discoveryAppliedByActiveSession = discoverySync?.apply(true) == true
                // Only persist the discovery preference once the active session has applied it.
                if (discoveryAppliedByActiveSession) {
                    app.settings.load().getOrNull()?.let {
                        app.settings.save(it.copy(settings = it.settings.copy(contactDiscoveryEnabled = true)))
                    }
                }
            }
            if (completed) refresh()
            return completed
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Any failure in saving, accepting or completing clears agreement and reloads, so the
            // user has to agree again to whatever is now displayed.
            agreedToLegal = false
            refresh()
            error = Strings.legal_record_unavailable
            return false
        } finally {
            // Reset on every exit, including cancellation and the early returns inside the try.
            busy = false
        }
    }

    companion object {
        /**
         * Matches the 50-character upper bound used by displayNameValid.
         */
        const val MAX_NAME = 50
        const val MAX_THOUGHT = 140
    }
}
