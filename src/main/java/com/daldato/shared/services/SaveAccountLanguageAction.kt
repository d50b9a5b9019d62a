/*
 * Saves the given language for the current principal's user, writing the enum's ordinal, so
 * reordering LanguageCode changes stored values.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LanguageCode

internal class SaveAccountLanguageAction(
  private val service: OnboardingService,
  private val language: LanguageCode,
) {
  suspend operator fun invoke() {
    service.q.saveAccountLanguage(language.ordinal.toLong(), service.principal().userId.value)
  }
}
