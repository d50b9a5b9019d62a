/*
 * Draws a full-width text button, at least 48 dp tall, for adding a person to the group, and wires
 * its click to an AddPersonClick. The button reads the shared busy state to decide whether it can
 * be pressed, while the click receives the scope, adding flag, client, people list and error state
 * instead.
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

import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.PrivateGroupClient

import kotlinx.coroutines.CoroutineScope

internal class AddPersonButtonItem(
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val adding: MutableState<Boolean>,
    private val client: PrivateGroupClient?,
    private val people: MutableState<List<GroupPerson>>,
    private val error: MutableState<String?>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val enabled: Boolean = !busy.value
        val modifier: Modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
        // A new AddPersonClick is built on each run of this composable, so the click carries the
        // same state holders this item was created with.
        TextButton(
            onClick = AddPersonClick(
                    scope,
                    adding,
                    client,
                    people,
                    error
                ),
            modifier = modifier,
            enabled = enabled,
        ) {
            Text(text = GroupWords.addPerson)
        }
    }
}
