/*
 * Fetches a message's attachment through the group client on a coroutine and passes it to the
 * platform file saver. Any failed step posts the same failure notice, and a shared busy flag
 * blocks repeat taps while a fetch runs.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.ui.viewmodel.ChatDetailViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AttachmentSaveAction(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val client: PrivateGroupClient?,
    private val platform: GroupPlatformFiles?,
    private val vm: ChatDetailViewModel,
) : (MessageId) -> Unit {

    override fun invoke(message: MessageId) {
        // A tap is ignored while isBusy reports the flag set. The flag is set before the launch,
        // so a second tap that arrives before the coroutine starts is also dropped.
        if (isBusy(busy)) return
        setBusy(busy, true)
        scope.launch {
            // With no client the whole chain is null, so no notice appears and the coroutine goes
            // straight on to clear the flag.
            client?.attachment(message)?.onSuccess { file ->
                if (platform == null || file == null) {
                    // Nowhere to save to, or nothing was found: discard the downloaded bytes
                    file?.bytes?.fill(0)
                    vm.showNotice(GroupWords.failed)
                } else {
                    platform.save(file) { saved: Result<Unit> ->
                        saved.onFailure { vm.showNotice(GroupWords.failed) }
                    }
                }
            }?.onFailure { vm.showNotice(GroupWords.failed) }
            // This runs once the save call returns, which need not wait for the save callback.
            setBusy(busy, false)
        }
    }
}
