/*
 * Transaction body that records the start of onboarding for the session's user and device, saves
 * the trimmed display name with the language ordinal, then marks the profile step done.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.VerifiedAccountSession
import com.squareup.sqldelight.TransactionWithoutReturn

internal class SaveBasicIdentityTransaction(
  private val service: OnboardingService,
  private val session: VerifiedAccountSession,
  private val displayName: String,
  private val language: LanguageCode,
) : (TransactionWithoutReturn) -> Unit {
  /**
   * Running inside the caller's SQLDelight transaction lets these three writes commit or roll back
   * together.
   */
  override fun invoke(transaction: TransactionWithoutReturn) {
    service.q.startOnboarding(session.userId.value, session.deviceId.value, session.otpVerifiedAt.toEpochMilliseconds())
    service.q.saveBasicIdentity(displayName.trim(), language.ordinal.toLong(), service.now(), session.userId.value)
    service.q.markOnboardingProfile(service.now(), session.userId.value, session.deviceId.value)
  }
}
