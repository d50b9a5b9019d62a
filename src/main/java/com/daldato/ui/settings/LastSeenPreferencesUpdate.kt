/*
 * Returns the preferences with only lastSeenVisibility replaced, in the shape
 * AccountChoicePreferencesUpdate expects for change.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.LastSeenVisibility

internal object LastSeenPreferencesUpdate : (AccountSetupPreferences, LastSeenVisibility) -> AccountSetupPreferences {
    /**
     * copy builds a new object and leaves the prefs it was given unchanged.
     */
    override operator fun invoke(prefs: AccountSetupPreferences, choice: LastSeenVisibility) =
        prefs.copy(lastSeenVisibility = choice)
}
