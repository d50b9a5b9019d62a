/*
 * Loads people for group creation into Compose state on a coroutine, tracking a busy flag and an
 * error message.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.PrivateGroupClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Fills the creation screen's member list; a missing client counts as unavailable.
private fun loadCreationPeople(
    scope: CoroutineScope,
    client: PrivateGroupClient?,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    people: MutableState<List<GroupPerson>>,
) {
    scope.launch {
        busy.value = true
        // Clears any earlier error so a successful retry shows none.
        error.value = null
        when (val loaded = client?.people()) {
            null -> error.value = GroupWords.unavailable
            else -> {
                loaded.onSuccess { people.value = it }
                // On failure the earlier list stays; only the message changes.
                loaded.onFailure { error.value = GroupWords.failed }
            }
        }
        // Reached after each branch of the when, so busy clears for success, failure and a missing
        // client alike.
        busy.value = false
    }
}
