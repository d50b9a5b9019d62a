/*
 * Validates and applies the user's setup choice: it requires explicit confirmation, a completed
 * onboarding profile step and a non-blank display name, then resolves the preferences and writes
 * them with the setup mark in one transaction.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.SetupChoice

internal class SaveSetupAction(
  private val service: OnboardingService,
  private val confirmed: Boolean,
  private val choice: SetupChoice,
  private val custom: AccountSetupPreferences?,
) {
  suspend operator fun invoke() {
    if (!confirmed) throw OnboardingException(OnboardingFailure.EXPLICIT_CONFIRMATION_REQUIRED)
    val session = service.principal()
    val progress = service.q.selectOnboarding(session.userId.value, session.deviceId.value).executeAsOneOrNull()
    // The account profile is only looked up once the onboarding profile step is completed.
    if (progress?.profile_completed_at == null ||
      service.q.selectAccountSettings(session.userId.value).executeAsOneOrNull()?.display_name?.trim().isNullOrEmpty()
    ) {
      throw OnboardingException(OnboardingFailure.PROFILE_REQUIRED)
    }
    val current = service.loadSettings(session.userId)
    val selected = when (choice) {
      SetupChoice.RECOMMENDED -> {
        // RECOMMENDED must come without custom preferences, and its defaults keep the currently
        // stored language.
        require(custom == null)
        AccountSetupPreferences.recommended(current.settings.language)
      }
      else -> custom ?: error("Required value was null.")
    }
    // Language can't change here, so a custom set whose language differs from the stored one fails
    // with IllegalArgumentException.
    require(selected.settings.language == current.settings.language) { "Change language through the account language preference" }
    service.database.transaction(body = SaveSetupTransaction(service, session, selected, choice))
  }
}
