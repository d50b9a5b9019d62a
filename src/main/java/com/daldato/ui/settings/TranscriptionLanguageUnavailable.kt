/*
 * Renders the transcription language setting as a shared UnavailableRow in a lazy list, under the
 * calls icon and the call-settings-unavailable reason, as low-data calls does.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.TranscriptionLanguageUnavailable(onUnavailable: (String) -> Unit) {
    UnavailableRow(
        AppIcon.Calls,
        Strings.transcription_language,
        Strings.call_settings_unavailable,
        onUnavailable
    )
}
