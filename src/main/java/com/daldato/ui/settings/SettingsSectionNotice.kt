package com.daldato.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.UnavailableNotice

/**
 * Shows a notice string as an unavailable message with 16 dp padding.
 */
private class SettingsSectionNotice(private val notice: String) :
  @Composable
  LazyItemScope.() -> Unit {
  @Composable
  override operator fun invoke(scope: LazyItemScope) =
    UnavailableNotice(notice, Modifier.padding(16.dp))
}
