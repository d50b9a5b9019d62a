/*
 * Shows the low-data calls setting as a list row with a title, an info line and a switch. The
 * checked value lives in local Compose state, and each toggle goes to calls.setLowData.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.localization.Strings

@Composable
internal fun LazyItemScope.LowDataCallsItem(
    low: Boolean,
    calls: AppCalls
) {
    // The state is seeded from low only on first composition. Because remember has no keys, a
    // later change to low does not reset the switch.
    val on = remember { mutableStateOf(low) }
    // The switch flips the local state before calling setLowData, so it moves at once without
    // waiting on calls.
    ListItem(
        headlineContent = { Text(Strings.low_data_calls) },
        supportingContent = { Text(Strings.low_data_calls_info) },
        trailingContent = {
            Switch(
                checked = on.value,
                onCheckedChange = {
                    on.value = it
                    calls.setLowData(it)
                }
            )
        }
    )
}
