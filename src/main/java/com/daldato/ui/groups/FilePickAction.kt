/*
 * Opens the platform picker for an image or any other file, then uploads the chosen file to the
 * conversation on a coroutine. The picked bytes are wiped and the shared busy flag is cleared
 * afterwards.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.ui.viewmodel.ChatDetailViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FilePickAction(
    private val platform: GroupPlatformFiles?,
    private val busy: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val vm: ChatDetailViewModel,
) : (Boolean) -> Unit {

    override fun invoke(image: Boolean) {
        // The flag is only checked here. It is set once a file comes back, not while the picker is
        // open.
        if (isBusy(busy)) return
        platform?.choose(image) { result ->
            result.onSuccess { file ->
                setBusy(busy, true)
                scope.launch {
                    try {
                        // A null client skips the upload without a notice, and the finally block
                        // still wipes and clears.
                        client?.attach(id, file)?.onFailure { vm.showNotice(GroupWords.failed) }
                    } finally {
                        // The picked bytes are wiped whether or not the upload succeeded
                        file.bytes.fill(0)
                        setBusy(busy, false)
                    }
                }
            }
            // A failed pick leaves the flag untouched, since it was never set.
            result.onFailure { vm.showNotice(GroupWords.failed) }
        }
    }
}
