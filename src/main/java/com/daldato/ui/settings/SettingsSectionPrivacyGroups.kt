/*
 * Shows an UnavailableRow with the lock icon and the privacy_groups and privacy_store_unavailable
 * strings, and passes onUnavailable to the row unchanged.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.SettingsSectionPrivacyGroups(onUnavailable: (String) -> Unit) =
    UnavailableRow(
      AppIcon.Lock,
      Strings.privacy_groups,
      Strings.privacy_store_unavailable,
      onUnavailable,
    )
