/*
 * Fetches the group's people from the client and stores them in the state on success.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.PrivateGroupClient

internal suspend fun loadPeople(
    client: PrivateGroupClient?,
    people: MutableState<List<GroupPerson>>,
) {
    // With no client it returns quietly and leaves the list as it was.
    client ?: return
    val result = client.people()
    // On failure the old list stays and the error is dropped.
    if (result.isSuccess) people.value = @Suppress("AssignedValueIsNeverRead") result.getOrThrow()
}
