/*
 * Transaction body that saves the selected preferences and then marks the setup step for the
 * session's user and device, recording the choice and the service's current time.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.SetupChoice
import com.daldato.shared.domain.VerifiedAccountSession
import com.squareup.sqldelight.TransactionWithoutReturn

internal class SaveSetupTransaction(
  private val service: OnboardingService,
  private val session: VerifiedAccountSession,
  private val selected: AccountSetupPreferences,
  private val choice: SetupChoice,
) : (TransactionWithoutReturn) -> Unit {
  override fun invoke(transaction: TransactionWithoutReturn) {
    service.saveSettings(session.userId, selected)
    service.q.markOnboardingSetup(
      choice.name,
      service.now(),
      session.userId.value,
      session.deviceId.value,
    )
  }
}
