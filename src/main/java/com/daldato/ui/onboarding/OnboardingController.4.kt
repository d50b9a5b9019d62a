package com.daldato.ui.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DevelopmentLegalSessionReference
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode

// Drives onboarding: refreshes legal documents, the authoritative account state and saved
// preferences, and decides whether onboarding can finish.
class OnboardingController(
    private val buildInfo: BuildInfo,
    private val developmentLegalSource: LegalDocumentSource?
) {
    // Identifies the development legal acknowledgements made in this app session.
    private val developmentLegalSession = DevelopmentLegalSessionReference()
    private var verifyAcknowledged = false
    private var mobileEntryConfirmed = false
    var busy: Boolean by mutableStateOf(false)
        private set
    var error: String? by mutableStateOf(null)
        private set
    var preferences: AccountSetupPreferences by mutableStateOf(AccountSetupPreferences())
    private var lastDisplayedDocuments: List<Pair<LegalDocument, LegalStatus>>? = null
    private var preferencesRestored = false

    /**
     * Null account state counts as not completed.
     */
    val completed: Boolean get() = authoritativeState?.legallyComplete == true
    /**
     * The development preview can finish only in a development build and only from SETUP with a
     * valid display name; the normal path instead needs a binding and no failure in the account
     * state.
     */
    val canFinish: Boolean get() = if (developmentPreview) {
        buildInfo.isDevelopmentBuild && !busy && displayNameValid && step == OnboardingStep.SETUP && agreedToLegal && legalDocumentsReady
    } else binding != null && !busy && agreedToLegal && authoritativeState?.failure == null && legalDocumentsReady

    suspend fun refresh() {
        if (developmentPreview) {
            // A missing source or a failed fetch yields an empty document list.
            val result = developmentLegalSource?.current()?.getOrNull()
            val refreshedDocuments = result?.documents.orEmpty().map {
                // Only acknowledgements from this app session count, so a new session requires
                // acceptance again.
                val hasCurrentAck = developmentLegalAcceptances.any { ack ->
                    ack.sessionReference == developmentLegalSession && ack.document == it
                }
                LegalDocumentState(
                    region = it.id,
                    document = it,
                    status = if (hasCurrentAck) LegalStatus.ACCEPTED_CURRENT
                    else LegalStatus.ACCEPTANCE_REQUIRED,
                    acceptedAt = null,
                    acceptedCurrent = hasCurrentAck
                )
            }
            // Only the documents are compared, so a change in acceptance status alone keeps the
            // agreement.
            if (refreshedDocuments.map { it.document } != developmentDocuments.map { it.document }) {
                // A changed document set invalidates any earlier agreement.
                agreedToLegal = false
                // Preview completion depends on agreement to this exact document set, so it is
                // reset with it.
                developmentPreviewCompleted = false
            }
            developmentDocuments = refreshedDocuments
            return
        }
        authoritativeState = binding?.state?.invoke()?.getOrNull()
        val currentDocuments = authoritativeState?.documents?.map { it.document to it.status }
        if (currentDocuments != lastDisplayedDocuments) {
            // Agreement applies only to the documents currently displayed.
            agreedToLegal = false
        }
        lastDisplayedDocuments = currentDocuments
        val state = authoritativeState
        // Without account state, or while still at OTP verification, nothing past VERIFY can be
        // shown, so contact details are cleared and the unavailable message is set.
        if (state == null || state.stage == OnboardingStage.OTP_VERIFICATION) {
            accountVerification = null
            googleEmail = ""
            step = OnboardingStep.VERIFY
            error = Strings.verify_unavailable
            return
        }
        googleEmail = state.verifiedEmail.orEmpty()
        if (signedInThroughAlphaIdentity(state)) {
            accountVerification = AccountVerification.VERIFIED
            // Reconsent is required only when some document needs fresh consent and the mobile
            // contact is already user-confirmed or verified; otherwise the user still goes through
            // mobile entry.
            reconsentRequired = state.documents.any { it.status == LegalStatus.RECONSENT_REQUIRED } && state.contacts.mobile in setOf(
                ContactVerificationStatus.USER_CONFIRMED,
                ContactVerificationStatus.VERIFIED
            )
            // An account that is legally complete or needs reconsent skips mobile entry; otherwise
            // CONFIRM also requires a confirmed, valid mobile entry.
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
        // A verified code keeps the user on VERIFY until it is acknowledged, even after the server
        // stage has moved past OTP verification.
        step = if (scopedStep != OnboardingStep.VERIFY && verification is VerificationState.Verified && !verifyAcknowledged) OnboardingStep.VERIFY else scopedStep
        if (state.stage == OnboardingStage.OTP_VERIFICATION) {
            error = if (state.failure == null) null else Strings.legal_unavailable_cannot_finish
            return
        }
        accountVerification = AccountVerification.VERIFIED
        // Once preferences have been restored, they are not reloaded while the account is still
        // incomplete, so local edits are not overwritten on each refresh.
        if (preferencesRestored && !state.legallyComplete) {
            error = if (state.failure == null) null else Strings.legal_unavailable_cannot_finish
            return
        }
        val settings = binding?.settings
        if (settings == null) {
            error = if (state.failure == null) null else Strings.legal_unavailable_cannot_finish
            return
        }
        // A failed load leaves the current preferences and the global language, theme and motion
        // settings unchanged.
        val loadedPreferences = settings.load().getOrNull()
        if (loadedPreferences != null) {
            preferences = loadedPreferences
            preferencesRestored = true
            LanguageController.current = loadedPreferences.settings.language.toAppLanguage()
            // An unknown or unmatched theme name falls back to SYSTEM rather than failing.
            ThemeController.mode = ThemeMode.entries.firstOrNull { it.name.lowercase() == loadedPreferences.settings.theme } ?: ThemeMode.SYSTEM
            MotionController.reduceMotion = loadedPreferences.settings.reducedMotion
        }
        error = if (state.failure == null) null else Strings.legal_unavailable_cannot_finish
    }

    val destination: String get() = VerificationInput.mobileDestination(dialCode, mobileNumber)

    val destinationValid: Boolean get() = VerificationInput.isValidMobile(dialCode, mobileNumber)

    val mobileVerified: Boolean
        get() = authoritativeState?.contacts?.mobile == ContactVerificationStatus.VERIFIED

    val googleAuthenticated: Boolean
        get() = authoritativeState?.let { signedInThroughAlphaIdentity(it) } ?: false

    /**
     * A verified provider contact counts as signed in even without signInVerified.
     */
    private fun signedInThroughAlphaIdentity(state: OnboardingState): Boolean =
        state.signInVerified || state.contacts.provider == ContactVerificationStatus.VERIFIED
}
