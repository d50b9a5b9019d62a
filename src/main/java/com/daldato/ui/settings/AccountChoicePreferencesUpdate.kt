/*
 * Applies one choice to the stored account setup preferences: it loads them, lets change build the
 * new value from choice, saves that value and publishes it to prefs on success. Any missing
 * binding, failed load or failed save reports the same save-failed string.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.OnboardingBinding

internal class AccountChoicePreferencesUpdate<T>(
    private val binding: OnboardingBinding?,
    private val onFailure: (String) -> Unit,
    private val saving: MutableState<Boolean>,
    private val change: (AccountSetupPreferences, T) -> AccountSetupPreferences,
    private val choice: T,
    private val prefs: MutableState<AccountSetupPreferences?>
) {
    suspend operator fun invoke() {
        // Calls made while saving is true return at once, so overlapping taps don't run two
        // load-save rounds; finally always clears the flag.
        if (saving.value) return
        saving.value = true
        try {
            val current = binding?.settings?.load()?.getOrNull()
            val next = current?.let { change(it, choice) }
            // A null binding or a failed load leaves next null and ends here.
            if (next == null) {
                onFailure(Strings.preferences_save_failed)
                return
            }
            // The !! holds because a null binding would already have made next null.
            binding!!.settings.save(next).fold({ prefs.value = next }, { onFailure(Strings.preferences_save_failed) })
        } finally { saving.value = false }
    }
}
