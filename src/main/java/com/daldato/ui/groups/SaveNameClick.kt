/*
 * Saves the edited group name by handing a rename action to perform, along with the busy, error,
 * profile and photo states.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import kotlinx.coroutines.CoroutineScope

internal class SaveNameClick(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val client: PrivateGroupClient,
    private val id: ConversationId,
    private val profile: MutableState<PrivateGroupProfile?>,
    private val photo: MutableState<ByteArray?>,
    private val newName: MutableState<String>,
    private val editing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The trailing lambda switches editing off; when perform calls it is decided inside
        // perform.
        perform(
            scope,
            busy,
            error,
            client,
            id,
            profile,
            photo,
            {
                // The name is read from its state when this lambda runs, not when the click
                // happens. Because client is non-null here, renameGroup's null-client branch is
                // never taken.
                renameGroup(client, id, newName)
            },
        ) { editing.value = false }
    }
}
