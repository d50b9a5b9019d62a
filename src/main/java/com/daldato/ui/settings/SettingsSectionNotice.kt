/*
 * Shows the given notice text in an UnavailableNotice, padded by 16 dp on every side.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.ui.components.UnavailableNotice

@Composable
internal fun LazyItemScope.SettingsSectionNotice(notice: String) =
    UnavailableNotice(notice, Modifier.padding(16.dp))
