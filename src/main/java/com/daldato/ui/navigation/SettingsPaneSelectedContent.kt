/*
 * Shows the settings home list inside a column and writes the section the user opens back to the
 * navigator's selectedSettings.
 */
package com.daldato.ui.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldato.ui.settings.SettingsHomeContent
import com.daldato.ui.settings.SettingsSection

@Composable
internal fun ColumnScope.SettingsPaneSelectedContent(
    selected: SettingsSection?,
    navigator: DesktopNavigator,
) {
    // Keyed on navigator, so SettingsHomeContent gets the same lambda across recompositions until
    // the navigator changes.
    val onSectionSelected =
        remember(navigator) { { section: SettingsSection -> navigator.selectedSettings = section } }
    SettingsHomeContent(
        selected = selected,
        onOpen = onSectionSelected,
    )
}
