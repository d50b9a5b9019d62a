/*
 * Shows one private group conversation by wrapping ChatDetailRoute with state for the group's
 * profile, version, photo and file names. Once a client is present, that state is loaded and then
 * kept current from the client's change stream. It overrides the message intelligence and catch-up
 * rule for the route's subtree. It also adds a progress bar, a reaction sheet and a leave
 * confirmation, each driven by a local flag.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.ui.chats.CatchUpEligibility
import com.daldato.ui.chats.LocalCatchUpEligibility
import com.daldato.ui.chats.LocalMessageIntelligence
import com.daldato.ui.chats.MessageIntelligence
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.localization.Strings
import com.daldato.ui.screens.ChatDetailRoute
import com.daldato.ui.viewmodel.ChatDetailViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The group conversation, fed by shared messages plus the group's profile, photo and files. */
@Composable
fun PrivateGroupConversation(
    vm: ChatDetailViewModel,
    id: ConversationId,
    client: PrivateGroupClient?,
    onBack: () -> Unit,
    onInfo: () -> Unit,
    enterSends: Boolean = true,
) {
    val scope = rememberCoroutineScope()
    val ui = LocalGroupFiles.current
    val base = LocalMessageIntelligence.current
    // These four holders are keyed on id, so switching conversations starts them empty; the UI
    // flags below are not keyed and carry over.
    val group = remember(id) { mutableStateOf<PrivateGroupProfile?>(null) }
    val files = remember(id) { mutableStateOf<Map<MessageId, String>>(emptyMap()) }
    val photo = remember(id) { mutableStateOf<ByteArray?>(null) }
    val version = remember(id) { mutableStateOf<String?>(null) }
    val reacting = remember { mutableStateOf<MessageId?>(null) }
    val leaving = remember { mutableStateOf(false) }
    val busy = remember { mutableStateOf(false) }
    val jump = remember { mutableStateOf<MessageId?>(null) }

    // Restarts whenever client or id changes, cancelling the previous collection; collect suspends
    // for the effect's lifetime, so the initial load always runs first.
    LaunchedEffect(client, id) {
        // Without a client, group, version, photo and files keep their empty starting values.
        if (client == null) return@LaunchedEffect
        loadConversation(client, id, group, version, photo, files)
        client.changes.collect(PrivateGroupLoadCollector(client, id, group, version, photo, files))
    }
    // When id changes or the screen leaves, this zeroes the previous photo array in place, so any
    // other reference to that same array also sees zeros.
    DisposableEffect(id) { onDispose { photo.value?.fill(0) } }

    // With no group-files local, no back handler is registered here; the route below still gets
    // its own onBack.
    ui?.Back(true, if (client != null) GoBackAction(scope, client, id, onBack) else onBack)
    val intelligence = remember(client, id, base) {
        // Text features go to the outer intelligence and catch-up to the group client. It is
        // rebuilt when client, id or base changes.
        PrivateGroupIntelligence(base, id, client)
    }
    // Catch-up is offered only for this conversation, as a group, with unread messages, after the
    // profile loads with joined set; for example, unread 3 and joined true allows it, while unread
    // 0 or a profile still null does not.
    CompositionLocalProvider(
        LocalMessageIntelligence provides intelligence,
        LocalCatchUpEligibility provides CatchUpEligibility { conversation, isGroup, unread ->
            conversation == id &&
                isGroup &&
                unread > 0 &&
                group.value?.joined == true
        },
    ) {
        Column(Modifier.fillMaxSize()) {
            // The bar sits above the route, and the route's weight of 1 gives it the remaining
            // height; busy is also handed to the pick and save actions.
            if (busy.value) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            }
            ChatDetailRoute(
                vm = vm,
                onBack = if (client != null) GoBackAction(scope, client, id, onBack) else onBack,
                onOpenInfo = onInfo,
                enterSends = enterSends,
                modifier = Modifier.weight(1f),
                group = group.value,
                files = files.value,
                groupPhoto = photo.value,
                onGroupReact = remember { ReactionPicker(reacting) },
                onGroupPick = FilePickAction(ui, busy, scope, client, id, vm),
                onGroupFile = AttachmentSaveAction(scope, busy, client, ui, vm),
                onGroupLeave = remember { { leaving.value = true } },
                groupJumpTarget = jump.value,
                onGroupJump = remember { { jump.value = it } },
            )
        }
    }
    // A non-null reacting holds the message the sheet targets; clearing it closes the sheet.
    reacting.value?.let { message ->
        val presenter = LocalSheetPresenter.current
        presenter.Sheet(Strings.react, remember { { reacting.value = null } }) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Only these four emoji are offered.
                for (emoji in listOf("👍", "❤️", "😂", "🙏")) {
                    TextButton(onClick = {
                        scope.launch {
                            // With no client the call is skipped, yet the sheet still closes; on
                            // failure a notice shows, falling back to fixed text when the error
                            // has no message.
                            client?.react(id, message, emoji)
                                ?.onFailure { vm.showNotice(it.message ?: "Operation unavailable.") }
                            // Runs after react returns, so the sheet stays open while the request
                            // is in flight.
                            reacting.value = null
                        }
                    }) { Text(emoji) }
                }
            }
            // Closes the sheet without sending any reaction.
            TextButton(
                onClick = remember { { reacting.value = null } },
                content = { Text(Strings.cancel) },
            )
        }
    }
    // The dialog closes before the leave request starts and does not reopen if that request fails.
    if (leaving.value) {
        ConfirmDialog(
            title = Strings.leave_group,
            message = GroupWords.text("leave_confirm", "Leave this group? You will not receive new messages."),
            confirmLabel = Strings.leave_group,
            onConfirm = {
                leaving.value = false
                scope.launch {
                    // Navigates back only when leaving succeeds; with no client nothing happens,
                    // and the user stays on this screen.
                    client?.leave(id)?.onSuccess { onBack() }
                        ?.onFailure { vm.showNotice(it.message ?: "Operation unavailable.") }
                }
            },
            onDismiss = remember { { leaving.value = false } },
        )
    }
}
