/*
 * Checks that finishing onboarding stores the language, theme and motion choices, and that a later
 * OnboardingController applies them on refresh. OnboardingBinding is built from lambdas over an
 * in-memory settings store and a mutable onboarding state: saveSetup is the only lambda that
 * writes settings, and complete moves the state to COMPLETE. LanguageController, ThemeController
 * and MotionController are global, so the test sets them before finishing and resets them before
 * the second refresh, so that the saved values can be seen coming back.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.UserId
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.theme.MotionController
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Clock
import kotlinx.datetime.LocalDate

class OnboardingFinishTest {
    /** The account's stored preferences, as the onboarding service keeps them. */
    private class StoredSettings : AccountSettingsRepository {
        var stored = AccountSetupPreferences.recommended(LanguageCode.ENG)
        override suspend fun load() = Result.success(stored)
        override suspend fun selectLanguage(language: LanguageCode) =
            Result.success(Unit).also { stored = stored.copy(settings = stored.settings.copy(language = language)) }
        override suspend fun save(preferences: AccountSetupPreferences) = Result.success(Unit).also { stored = preferences }
    }

    private fun document(id: LegalDocumentId) =
        LegalDocument(id, "1", 1, LocalDate(2026, 1, 1), "https://legal.invalid/${id.name}", "en-IN", id == LegalDocumentId.TERMS)

    @Test
    fun `the last step saves language, theme and motion that the next start applies`() = runBlocking {
        val settings = StoredSettings()
        // Every document starts as ACCEPTANCE_REQUIRED with no acceptance recorded.
        val documents = LegalDocumentId.entries.map { LegalDocumentState(it, document(it), LegalStatus.ACCEPTANCE_REQUIRED, null, false) }
        var state = OnboardingState(OnboardingStage.SETUP_AND_AGREEMENT, legallyComplete = false, documents = documents, firstCompletedAt = null)
        val binding = OnboardingBinding(
            state = { Result.success(state) },
            saveProfile = { _, _ -> Result.success(Unit) },
            saveSetup = { _, custom, _ -> custom?.let { settings.save(it) } ?: Result.success(Unit) },
            accept = { document, action, _, version ->
                Result.success(LegalAcceptance("a-${document.id}", UserId("me"), document, action, Clock.System.now(), version))
            },
            complete = { state = state.copy(legallyComplete = true, stage = OnboardingStage.COMPLETE); Result.success(state) },
            settings = settings,
            currentDevice = DeviceId("desktop"),
            legalUrl = { Result.success("https://legal.invalid/$it") },
        )
        val onboarding = OnboardingController(UnavailableVerificationService, binding = binding)
        onboarding.refresh()
        // With the recommended setup off, the choices set below must reach saveSetup as custom
        // preferences, the only path that writes settings.
        onboarding.recommendedSetup = false
        LanguageController.current = AppLanguage.HINDI
        ThemeController.mode = ThemeMode.DARK
        MotionController.reduceMotion = true
        onboarding.agreedToLegal = true
        // The legal agreement is set beforehand, and finish must report success.
        assertTrue(onboarding.finish("1.0"))

        // A new start reads the saved choices back.
        LanguageController.current = AppLanguage.ENGLISH
        ThemeController.mode = ThemeMode.SYSTEM
        MotionController.reduceMotion = false
        // A new controller over the same binding and settings store; its refresh must load the
        // stored choices back into the global controllers.
        OnboardingController(UnavailableVerificationService, binding = binding).refresh()
        assertEquals(AppLanguage.HINDI, LanguageController.current)
        assertEquals(ThemeMode.DARK, ThemeController.mode)
        assertTrue(MotionController.reduceMotion)
    }
}
