/*
 * Implements the account settings repository by building one action per call from the shared
 * service and its argument, invoking it at once, and passing that call through onboardingResult to
 * produce the returned value.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.LanguageCode

internal class OnboardingSettingsRepository(private val service: OnboardingService) : AccountSettingsRepository {
    override suspend fun load() = onboardingResult { LoadSettingsAction(service)() }

    override suspend fun save(preferences: AccountSetupPreferences) =
        onboardingResult { SaveSettingsAction(service, preferences)() }

    override suspend fun selectLanguage(language: LanguageCode) =
        onboardingResult { SaveAccountLanguageAction(service, language)() }
}
