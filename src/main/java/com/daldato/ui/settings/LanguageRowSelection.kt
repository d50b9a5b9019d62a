/*
 * Saves a language choice through the binding's settings. Only on success does it switch the app's
 * current language; otherwise it reports the save-failed string.
 */
package com.daldato.ui.settings

import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.onboarding.toAccountLanguage

internal class LanguageRowSelection(
    private val binding: OnboardingBinding?,
    private val language: AppLanguage,
    private val onUnavailable: (String) -> Unit
) {
    suspend operator fun invoke() {
        // A null binding counts as failure, since the safe-call chain then yields null rather than
        // true.
        if (binding?.settings?.selectLanguage(language.toAccountLanguage())?.isSuccess == true) {
            // Saved; switch the app to the new language.
            LanguageController.current = language
        } else {
            onUnavailable(Strings.preferences_save_failed)
        }
    }
}
