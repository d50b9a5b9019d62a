/*
 * Maps the EVERYONE, CONTACTS and NOBODY last-seen choices to their display strings.
 */
package com.daldato.ui.settings

import com.daldato.shared.domain.LastSeenVisibility
import com.daldato.ui.localization.Strings

internal object LastSeenPreferencesLabel : (LastSeenVisibility) -> String {
    override operator fun invoke(choice: LastSeenVisibility) = when (choice) {
        LastSeenVisibility.EVERYONE -> Strings.visibility_everyone
        // CONTACTS reuses the general contacts string rather than a visibility_ one.
        LastSeenVisibility.CONTACTS -> Strings.contacts
        LastSeenVisibility.NOBODY -> Strings.visibility_nobody
    }
}
