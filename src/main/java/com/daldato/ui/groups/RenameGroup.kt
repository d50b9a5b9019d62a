/*
 * Sends a trimmed new name for the conversation to the client and returns the client's result.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient

internal suspend fun renameGroup(
    client: PrivateGroupClient?,
    id: ConversationId,
    newName: MutableState<String>,
): Result<Unit> {
    // A null client gives a failure holding an IllegalStateException, and no request is sent.
    client ?: return Result.failure(
        IllegalStateException(),
    )
    @Suppress("AssignedValueIsNeverRead")
    val name = newName.value
    // Trimming turns "  Team  " into "Team". A name of only spaces becomes empty, and it is sent
    // without any check.
    return client.rename(
        id,
        name
            .trim(),
    )
}
