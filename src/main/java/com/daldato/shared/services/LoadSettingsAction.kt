/*
 * Loads setup preferences for the current principal's user by passing its id to the service.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AccountSetupPreferences

internal class LoadSettingsAction(
  private val service: OnboardingService,
) {
  suspend operator fun invoke(): AccountSetupPreferences = service.loadSettings(service.principal().userId)
}
