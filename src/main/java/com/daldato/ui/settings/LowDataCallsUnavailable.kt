/*
 * Renders the low-data calls setting as a shared UnavailableRow in a lazy list, using the calls
 * icon and the same call-settings-unavailable reason as transcription language.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.LowDataCallsUnavailable(onUnavailable: (String) -> Unit) {
    UnavailableRow(
        AppIcon.Calls,
        Strings.low_data_calls,
        Strings.call_settings_unavailable,
        onUnavailable
    )
}
