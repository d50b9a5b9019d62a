/*
 * Renders the storage usage setting as a shared UnavailableRow in a lazy list, reusing the storage
 * icon and the storage-unavailable reason also used for auto-download media.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.StorageUsageUnavailable(onUnavailable: (String) -> Unit) {
    UnavailableRow(
        AppIcon.Storage,
        Strings.storage_usage,
        Strings.storage_unavailable,
        onUnavailable
    )
}
