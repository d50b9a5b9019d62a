/*
 * Persists the chosen theme mode into the stored preferences, and applies it to ThemeController
 * only after the save succeeds. A missing settings store, a failed load or a failed save each
 * report the same localized message through onUnavailable and leave the current theme unchanged.
 */
package com.daldato.ui.settings

import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.theme.ThemeController
import com.daldato.ui.theme.ThemeMode

internal suspend fun saveThemeMode(
    binding: OnboardingBinding,
    mode: ThemeMode,
    onUnavailable: (String) -> Unit,
) {
    // A null settings store and a failed load both end up as null here.
    val prefs = binding.settings?.load()?.getOrNull()
    if (prefs == null) {
        onUnavailable(Strings.preferences_save_failed)
        return
    }
    // The theme is stored as the enum constant's name in lowercase, and copy carries all other
    // fields over unchanged.
    val result = binding.settings.save(
        prefs.copy(
            settings = prefs.settings.copy(theme = mode.name.lowercase()),
        ),
    )
    // The theme is only applied once the preference has been persisted.
    if (result.isSuccess) {
        ThemeController.mode = mode
    } else {
        onUnavailable(Strings.preferences_save_failed)
    }
}
