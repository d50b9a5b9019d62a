/*
 * Renders the auto-download media setting as a shared UnavailableRow inside a lazy list, with the
 * storage icon and the storage-unavailable reason.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.AutoDownloadMediaUnavailable(onUnavailable: (String) -> Unit) {
    UnavailableRow(
        AppIcon.Storage,
        Strings.auto_download_media,
        Strings.storage_unavailable,
        onUnavailable
    )
}
