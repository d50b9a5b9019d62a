/*
 * Saves the given preferences for the current principal's user, returning whatever the service's
 * saveSettings returns.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AccountSetupPreferences

internal class SaveSettingsAction(
  private val service: OnboardingService,
  private val preferences: AccountSetupPreferences,
) {
  suspend operator fun invoke() = service.saveSettings(service.principal().userId, preferences)
}
