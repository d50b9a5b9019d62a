/*
 * Serializable choices made at account setup: user settings plus read receipts, last-seen
 * visibility and smart features, which default to false, NOBODY and OFF.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class AccountSetupPreferences(
    val settings: UserSettings,
    val readReceipts: Boolean = false,
    val lastSeenVisibility: LastSeenVisibility = LastSeenVisibility.NOBODY,
    val smartFeatures: CognitiveMode = CognitiveMode.OFF,
) {
    companion object {
        /**
         * Builds the preferences from a language alone, keeping every default and passing false
         * for both remaining UserSettings arguments.
         */
        fun recommended(language: LanguageCode): AccountSetupPreferences =
            AccountSetupPreferences(settings = UserSettings(language, false, false))
    }
}
