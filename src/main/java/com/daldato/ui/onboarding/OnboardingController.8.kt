package com.daldato.ui.onboarding

import com.daldato.shared.domain.DevelopmentLegalAcknowledgement
import com.daldato.shared.domain.DevelopmentLegalSessionReference
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.SetupChoice
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import java.util.concurrent.CancellationException
import kotlinx.datetime.Clock

class OnboardingController(
    private val clock: Clock,
    private val buildInfo: BuildInfo,
    private val developmentLegalSession: DevelopmentLegalSessionReference,
) {
    private var discoverySync: DiscoveryPreferenceSync? = null

    suspend fun finish(applicationVersion: String? = null): Boolean {
        if (developmentPreview) {
            val displayedBefore = developmentDocuments.map { it.document }
            refresh()
            // If the documents changed during refresh, the user has not seen the current set, so
            // finishing is refused and they must review again.
            if (displayedBefore != developmentDocuments.map { it.document }) return false
            if (!buildInfo.isDevelopmentBuild || !canFinish || step != OnboardingStep.SETUP) return false
            val acceptedAt = clock.now()
            // Only documents without an acknowledgement for this same session object (checked by
            // reference) are recorded, so repeated finishes add no duplicates.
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
                it.copy(status = LegalStatus.ACCEPTED_CURRENT, required = true)
            }
            developmentPreviewCompleted = true
            return true
        }
        val app = binding ?: return false
        if (!canFinish) return false
        busy = true
        error = null
        try {
            // The accepted set is captured before saving, so exactly the documents shown are
            // acknowledged even if state changes later.
            val displayed = authoritativeState!!.documents.map { it.document!! }
            val selected = preferences.copy(settings = preferences.settings.copy(
                appLanguage = LanguageController.current.toAccountLanguage(),
                themePreference = ThemeController.mode.name.lowercase(),
                reduceMotion = MotionController.reduceMotion,
            ))
            // Custom preferences are only sent when the recommended setup was not chosen.
            app.saveSetup(when { recommendedSetup -> SetupChoice.RECOMMENDED; else -> SetupChoice.CUSTOM }, selected.takeIf { !recommendedSetup }, true).getOrThrow()
            displayed.forEach { app.accept(it, if (it.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE, true, applicationVersion).getOrThrow() }
            authoritativeState = app.complete().getOrThrow()
            if (!completed) error = Strings.legal_unavailable_cannot_finish
            if (completed && discoverable) {
                // A null sync counts as not applied, so the preference is then never persisted.
                val discoveryAppliedByActiveSession = discoverySync?.apply(true) == true
                // Only persist the discovery preference once the active session has applied it.
                if (discoveryAppliedByActiveSession) {
                    app.settings.load().getOrNull()?.let {
                        app.settings.save(it.copy(settings = it.settings.copy(discoverable = true)))
                    }
                }
            }
            if (completed) refresh()
            return completed
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            // Any failure clears the agreement and refreshes, forcing the user to agree again
            // against the latest state.
            agreedToLegal = false
            refresh()
            error = Strings.legal_record_unavailable
            return false
        } finally {
            // Runs on every exit path, including cancellation, so the busy flag cannot stay set.
            busy = false
        }
    }

    companion object
}
