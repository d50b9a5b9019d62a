/*
 * Shows a choice preference for the default disappearing-message timer. It reads and writes
 * settings.disappearingMessagesDefault by copying the preferences object, and sends failures to
 * onUnavailable.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.SettingsSectionDisappearing(onUnavailable: (String) -> Unit) =
    AccountChoicePreferences(
      title = Strings.privacy_disappearing_messages,
      // Timer choices in seconds: off, one day, one week.
      choices = listOf(null, 86400, 604800),
      label = { seconds ->
        when (seconds) {
          null -> Strings.disappearing_timer_off
          86400 -> Strings.timer_one_day
          else -> Strings.timer_one_week
        }
      },
      read = { it.settings.disappearingMessagesDefault },
      change = { preferences, value ->
        preferences.copy(settings = preferences.settings.copy(disappearingMessagesDefault = value))
      },
      onFailure = onUnavailable,
    )
