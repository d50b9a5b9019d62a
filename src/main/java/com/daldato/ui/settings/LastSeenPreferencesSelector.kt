/*
 * Reads the last-seen visibility from account setup preferences, the read side of
 * LastSeenPreferencesUpdate's write.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.LastSeenVisibility

internal object LastSeenPreferencesSelector : (AccountSetupPreferences) -> LastSeenVisibility {
    override operator fun invoke(it: AccountSetupPreferences) = it.lastSeenVisibility
}
