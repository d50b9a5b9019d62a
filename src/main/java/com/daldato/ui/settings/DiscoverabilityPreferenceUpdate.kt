/*
 * Turns contact discovery on or off. It loads the account setup preferences, pushes value through
 * sync, then saves a copy with contactDiscoveryEnabled set and publishes it to prefs. The saving
 * flag is raised for the whole round.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.UserSettings
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.OnboardingBinding

internal class DiscoverabilityPreferenceUpdate(
    private val binding: OnboardingBinding?,
    private val sync: DiscoveryPreferenceSync?,
    private val value: Boolean,
    private val onFailure: (String) -> Unit,
    private val saving: MutableState<Boolean>,
    private val prefs: MutableState<AccountSetupPreferences?>
) {
    suspend operator fun invoke() {
        saving.value = true
        try {
            val current = binding?.settings?.load()?.getOrNull()
            // The takeIf only runs after a successful load, so sync is never told before the
            // preferences are read; a null sync or any result but true leaves next null.
            val next = current
                ?.takeIf { sync?.apply(value) == true }
                ?.copy(settings = current.settings.copy(contactDiscoveryEnabled = value))
            if (next == null) {
                onFailure(Strings.preferences_save_failed)
            } else {
                // A failed save reports the same string as a failed load or sync.
                binding?.settings?.save(next)?.fold(
                    { prefs.value = next },
                    { onFailure(Strings.preferences_save_failed) }
                )
            }
        } finally { saving.value = false }
    }
}
