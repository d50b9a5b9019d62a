/*
 * Draws a full-width text button, at least 48 dp tall, that switches the group screen into name
 * editing. Its click is an EditNameClick, which seeds the new name with the current profile name
 * and raises the editing flag; the button is disabled while busy is true.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.PrivateGroupProfile

internal class EditNameButtonItem(
    private val busy: MutableState<Boolean>,
    private val current: PrivateGroupProfile,
    private val newName: MutableState<String>,
    private val editing: MutableState<Boolean>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Only busy gates this button; the editing flag is not checked here.
        val enabled: Boolean = !busy.value
        val modifier: Modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
        TextButton(
            onClick = EditNameClick(
                    current,
                    newName,
                    editing
                ),
            modifier = modifier,
            enabled = enabled,
        ) {
            Text(text = GroupWords.editName)
        }
    }
}
