/*
 * Draws the settings section at an index as a clickable row that passes that section to onOpen. A
 * row is active when its section equals selected. The active flag sets the row's semantic selected
 * state and its background colour: secondaryContainer when active, surface otherwise. Only
 * PAYMENTS gets a supporting line of text.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings

class SettingsHomeItem(
  private val items: List<SettingsSection>,
  private val selected: SettingsSection?,
  private val onOpen: (SettingsSection) -> Unit,
) :
  @Composable
  LazyItemScope.(Int) -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope, index: Int) {
    val section = items[index]
    // When selected is null, no row is active.
    val active = section == selected
    // One active value drives both the accessibility selected state and the container colour, so
    // the two always agree.
    ActionTarget(
      emptyList(),
      onClick = { onOpen(section) },
      modifier = Modifier.semantics { selected = active },
    ) {
      ListItem(
        leadingContent = { settingsItemLeading(section) },
        headlineContent = { settingsItemHeadline(section) },
        supportingContent =
          if (section == SettingsSection.PAYMENTS) {
            { Text(Strings.account_finance_unavailable_description) }
          } else {
            // Null leaves the supporting slot empty for every section other than PAYMENTS.
            null
          },
        trailingContent = {
          Icon(AppIcon.ChevronRight, null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        },
        colors =
          ListItemDefaults.colors(
            containerColor =
              if (active) {
                MaterialTheme.colorScheme.secondaryContainer
              } else {
                MaterialTheme.colorScheme.surface
              },
          ),
      )
    }
  }
}
