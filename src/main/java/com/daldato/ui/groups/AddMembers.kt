/*
 * Sends the selected user IDs to the client as members of the given conversation and returns the
 * client's result. If no client is available, it fails without calling anything.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.UserId

internal suspend fun addMembers(
    client: PrivateGroupClient?,
    id: ConversationId,
    selected: MutableState<List<String>>,
): Result<Unit> {
    // A null client gives a failure holding an IllegalStateException, and the selection is left
    // untouched.
    client ?: return Result.failure(
        IllegalStateException(),
    )
    @Suppress("AssignedValueIsNeverRead")
    val ids = selected.value
    // toSet drops entries that compare equal, so a selection of "a", "a", "b" sends two IDs. The
    // selection state is only read here, never cleared.
    return client.add(
        id,
        ids
            .map(::UserId)
            .toSet(),
    )
}
