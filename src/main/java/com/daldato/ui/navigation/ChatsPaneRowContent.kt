/*
 * Adds a new-chat edit button to a row; tapping it sets the shared composing flag to true, and
 * SetComposingFalse clears it again.
 */
package com.daldato.ui.navigation

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.ui.localization.Strings

internal class ChatsPaneRowContent(private val composing: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        IconButton(onClick = { composing.value = true }) { Icon(Icons.Default.Edit, Strings.new_chat) }
    }
}
