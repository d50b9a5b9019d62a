/*
 * Renders the profile name setting as a shared UnavailableRow in a lazy list, with the account
 * icon and the account-unavailable reason, passing onUnavailable through unchanged.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.ProfileNameUnavailable(onUnavailable: (String) -> Unit) {
    UnavailableRow(
        AppIcon.Account,
        Strings.profile_name,
        Strings.account_unavailable,
        onUnavailable
    )
}
