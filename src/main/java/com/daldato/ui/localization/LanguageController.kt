package com.daldato.ui.localization

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.settings.LanguageRowSelection

/** Process-wide current app language. */
object LanguageController {
    /**
     * Backed by Compose state, so composables reading this recompose when it is reassigned; it
     * starts as English until something sets it.
     */
    var current: AppLanguage by mutableStateOf(AppLanguage.ENGLISH)

    /** Saves [language] to the account settings, then switches the app to it. */
    suspend fun select(binding: OnboardingBinding?, language: AppLanguage, onUnavailable: (String) -> Unit) {
        LanguageRowSelection(binding, language, onUnavailable)()
    }
}
