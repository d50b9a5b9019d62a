package com.daldato.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.settings.saveThemeMode

/** Process-wide theme choice; composables reading [mode] recompose when it changes. */
object ThemeController {
    /**
     * Starts as SYSTEM until a choice is applied. It is a snapshot state, so readers recompose on
     * change.
     */
    var mode: ThemeMode by mutableStateOf(ThemeMode.SYSTEM)

    /** Saves [mode] to the account settings and applies it once saved. */
    suspend fun select(binding: OnboardingBinding?, mode: ThemeMode, onUnavailable: (String) -> Unit) {
        // Without a binding nothing is saved, mode is left as it was, and the failure text is
        // reported.
        if (binding == null) {
            onUnavailable(Strings.preferences_save_failed)
            return
        }
        // mode is not assigned here.
        saveThemeMode(binding, mode, onUnavailable)
    }
}
