/*
 * Draws one conversation and routes every user choice to ChatDetailCallbacks. ChatDetailContent
 * holds the per-conversation UI state: selection, translations, explain, translate and delete
 * targets, and pending confirmations. That state is keyed on the conversation id and handed to the
 * message rows, header, sheets and composer. Menus come from messageMenu and conversationMenu and
 * are mapped to actions here. A null callback marks a feature that is off, and picking it shows an
 * unavailable message or reason instead of acting. The helper composables further down draw the
 * bubble frame and its parts.
 */
package com.daldato.ui.chats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.MessageId
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.UiAction
import com.daldato.ui.format.UiFormat
import com.daldato.ui.groups.GroupAvatar
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.localization.LanguageController
import com.daldato.ui.localization.Strings
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection
import kotlinx.coroutines.launch

/**
 * The conversation screen: header with the conversation menu, the message list, selection and
 * delete sheets, catch-up, explain/translate, the reply preview and the composer.
 */
@Composable
fun ChatDetailContent(
    state: ChatDetailState,
    callbacks: ChatDetailCallbacks,
    enterSends: Boolean,
    modifier: Modifier = Modifier,
) {
    // Every remembered value below is keyed on this id, so opening another conversation drops the
    // last one's selection, translations and open sheets. The list scroll state is not keyed.
    val key = state.conversationId
    val translations = remember(key) { mutableStateMapOf<MessageId, TranslationUi>() }
    val selected = remember(key) { mutableStateListOf<MessageId>() }
    var selecting by remember(key) { mutableStateOf(false) }
    val expandedInfo = remember(key) { mutableStateOf<MessageId?>(null) }
    val explainText = remember(key) { mutableStateOf<String?>(null) }
    val translateTarget = remember(key) { mutableStateOf<MessageUi?>(null) }
    val deleteTarget = remember(key) { mutableStateOf<MessageUi?>(null) }
    var bulkDelete by remember(key) { mutableStateOf(false) }
    var confirmAction by remember(key) { mutableStateOf<ConversationAction?>(null) }
    val intelligence = LocalMessageIntelligence.current
    val listState = rememberLazyListState()
    // Rebuilt on each recomposition from the state and from which delete callbacks exist. The
    // single and bulk delete sheets use it to choose their options.
    val ctx = ChatContext(
        isGroup = state.isGroup,
        viewerIsAdmin = state.viewerIsAdmin,
        deleteForEveryoneAvailable = callbacks.onDeleteForEveryone != null,
        moderationAvailable = callbacks.onRemoveForEveryone != null,
    )
    // The newest message is at the end; a jump target wins over following the end.
    LaunchedEffect(state.messages.size, state.jumpTarget) {
        // A jump target that is not among the loaded messages gives -1 and falls back to the end.
        // Example: a target at index 4 of 20 scrolls to 4; with no target the list scrolls to 19;
        // an empty list with no target does not scroll.
        val jump = state.jumpTarget?.let { id -> state.messages.indexOfFirst { it.id == id } } ?: -1
        if (jump >= 0) listState.scrollToItem(jump)
        else if (state.messages.isNotEmpty()) listState.scrollToItem(state.messages.size - 1)
    }

    Column(modifier.fillMaxSize()) {
        // Header choices that need confirming are parked in confirmAction, and the dialog after
        // the column shows them.
        ChatHeader(state, callbacks) { action -> confirmAction = action }
        if (selecting) {
            // Copy takes the selected messages in list order, one per line, skips those without
            // text, then leaves selection mode. Delete opens the bulk sheet only when something is
            // selected.
            SelectionBar(
                count = selected.size,
                onCopy = {
                    copyText(state.messages.filter { it.id in selected }.mapNotNull(::textOf).joinToString("\n"))
                    selecting = false; selected.clear()
                },
                onDelete = { if (selected.isNotEmpty()) bulkDelete = true },
                onCancel = { selecting = false; selected.clear() },
            )
        }
        // The notice stays under the header until the dismiss callback clears it from the state.
        state.notice?.let { notice ->
            Row(
                Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.secondaryContainer).padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(notice, Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                TextButton(onClick = callbacks.onDismissNotice) { Text(Strings.dismiss) }
            }
        }
        val id = state.conversationId
        // Catch-up needs a conversation id, a message-intelligence object and the eligibility
        // rule's approval for this conversation, group flag and unread count.
        if (id != null && intelligence != null &&
            LocalCatchUpEligibility.current.isEligible(id, state.isGroup, state.unreadCount)
        ) {
            CatchUpPanel(intelligence, id, callbacks.onJumpTo)
        }
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when {
                // The full-area loading and error states replace the list only when there are no
                // messages. Once messages exist, the list stays and an error shows in the retry
                // line under it.
                state.isLoading && state.messages.isEmpty() -> LoadingState()
                state.error != null && state.messages.isEmpty() -> ErrorState(state.error, callbacks.onRetry)
                else -> LazyColumn(Modifier.fillMaxSize(), state = listState) {
                    // The row content receives the shared state holders remembered above, so each
                    // row writes selection, translation, explain and delete targets straight into
                    // them. Starting a selection adds the pressed message only if it is not
                    // already selected. Rows are keyed by message id string, so they keep their
                    // identity as messages arrive.
                    val row = MessageListItemContent(
                            items = state.messages,
                            state = state,
                            callbacks = callbacks,
                            selecting = selecting,
                            translations = translations,
                            selected = selected,
                            expandedInfo = expandedInfo,
                            explainText = explainText,
                            translateTarget = translateTarget,
                            onStartSelect = { msg -> selecting = true; if (msg.id !in selected) selected.add(msg.id) },
                            deleteTarget = deleteTarget,
                        )
                    // The row is called as a member, so its composable invoke is reached directly.
                    items(count = state.messages.size, key = { state.messages[it].id.value }) { index -> row(this, index) }
                }
            }
        }
        // A send failure with messages on screen shows as a line with retry.
        if (state.error != null && state.messages.isNotEmpty()) {
            Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(state.error, Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                // Retry calls the same onRetry as the empty-list error state.
                TextButton(onClick = callbacks.onRetry) { Text(Strings.retry) }
            }
        }
        // Setting explainText opens the panel and onClose clears it. Without intelligence the
        // panel shows the unavailable reason instead of running a request.
        explainText.value?.let { text ->
            IntelligencePanel(
                title = Strings.explain,
                request = text,
                run = { intelligence?.explain(it) ?: IntelligenceResult.Unavailable(Strings.summary_unavailable) },
                onClose = { explainText.value = null },
            )
        }
        // Translation runs as an effect keyed on the message id, in the UI language current at
        // that moment. Success stores the result against the message for the bubble's toggle. A
        // failure, or a message or setup that cannot be translated, reports through onUnavailable.
        // In every case the target is then cleared, which removes this effect.
        translateTarget.value?.let { msg ->
            val language = LanguageController.current
            LaunchedEffect(msg.id) {
                val text = textOf(msg)
                val result = if (text == null || intelligence == null) IntelligenceResult.Unavailable(Strings.summary_unavailable)
                else intelligence.translate(text, language)
                when (result) {
                    is IntelligenceResult.Text -> translations[msg.id] = TranslationUi(result.text, language)
                    is IntelligenceResult.Failure -> callbacks.onUnavailable(result.message)
                    is IntelligenceResult.Unavailable -> callbacks.onUnavailable(result.reason)
                }
                translateTarget.value = null
            }
        }
        state.replyTarget?.let { reply ->
            Row(
                Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surfaceVariant).padding(horizontal = 16.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    // The author is the sender label if present, otherwise the you label for own
                    // messages or an empty name. The excerpt is the message text, or the
                    // unavailable text when there is none.
                    ReplyPreview(ReplyUi(reply.id, reply.senderLabel ?: if (reply.fromMe) Strings.you else "", textOf(reply) ?: Strings.message_unavailable))
                }
                TextButton(onClick = callbacks.onCancelReply) { Text(Strings.cancel_reply) }
            }
        }
        // The composer comes last, so the reply preview sits directly above it.
        Composer(state, callbacks, enterSends)
    }

    // Single-message delete: options come from deleteOptions for this message and context. A pick
    // runs the matching callback, and the two for-everyone callbacks are skipped when null. Any
    // pick, or a dismiss, clears the target.
    deleteTarget.value?.let { msg ->
        DeleteSheet(
            title = Strings.delete_message_title,
            options = deleteOptions(msg, ctx),
            partial = false,
            onPick = { kind ->
                when (kind) {
                    DeleteKind.FOR_ME -> callbacks.onDeleteForMe(msg.id)
                    DeleteKind.FOR_EVERYONE -> callbacks.onDeleteForEveryone?.invoke(listOf(msg.id))
                    DeleteKind.REMOVE_FOR_EVERYONE -> callbacks.onRemoveForEveryone?.invoke(listOf(msg.id))
                }
                deleteTarget.value = null
            },
            onDismiss = { deleteTarget.value = null },
        )
    }
    // Bulk delete works on the selected messages in list order. For me deletes each message one by
    // one. Any other pick splits them: own messages go to onDeleteForEveryone and the rest to
    // onRemoveForEveryone, and a side with no messages is not called. Example: two own and one
    // received message give one call with two ids and one call with one id. A pick also ends
    // selection; a dismiss keeps it.
    if (bulkDelete) {
        val picked = state.messages.filter { it.id in selected }
        val bulk = bulkDeleteOptions(picked, ctx)
        DeleteSheet(
            title = Strings.delete_messages_title.replace("{count}", picked.size.toString()),
            options = bulk.options,
            partial = bulk.partial,
            onPick = { kind ->
                if (kind == DeleteKind.FOR_ME) {
                    picked.forEach { callbacks.onDeleteForMe(it.id) }
                } else {
                    picked.filter { it.fromMe }.map { it.id }.takeIf { it.isNotEmpty() }
                        ?.let { callbacks.onDeleteForEveryone?.invoke(it) }
                    picked.filter { !it.fromMe }.map { it.id }.takeIf { it.isNotEmpty() }
                        ?.let { callbacks.onRemoveForEveryone?.invoke(it) }
                }
                bulkDelete = false; selecting = false; selected.clear()
            },
            onDismiss = { bulkDelete = false },
        )
    }
    // ChatHeader routes only clear chat, delete chat, leave group and delete group here, so the
    // else branch is delete group. Confirming closes the dialog first, then runs the callback, or
    // shows coming soon when that callback is null.
    confirmAction?.let { action ->
        val (title, text, run) = when (action) {
            ConversationAction.CLEAR_CHAT -> Triple(Strings.clear_chat, Strings.clear_chat_confirm, callbacks.onClearChat)
            ConversationAction.DELETE_CHAT -> Triple(Strings.delete_chat, Strings.delete_chat_confirm, callbacks.onDeleteChat)
            ConversationAction.LEAVE_GROUP -> Triple(Strings.leave_group, Strings.leave_group_confirm, callbacks.onLeaveGroup)
            else -> Triple(Strings.delete_group, Strings.delete_group_confirm, callbacks.onDeleteGroup)
        }
        // The confirm button reuses the title as its label.
        com.daldato.ui.components.ConfirmDialog(
            title = title,
            message = text,
            onConfirm = { confirmAction = null; run?.invoke() ?: callbacks.onUnavailable(Strings.coming_soon) },
            onDismiss = { confirmAction = null },
            confirmLabel = title,
        )
    }
}

/**
 * Covers all seven actions with no else branch, and the header menu labels each item with it.
 */
private fun conversationActionLabel(action: ConversationAction): String = when (action) {
    ConversationAction.CLEAR_CHAT -> Strings.clear_chat
    ConversationAction.DELETE_CHAT -> Strings.delete_chat
    ConversationAction.LEAVE_GROUP -> Strings.leave_group
    ConversationAction.DELETE_GROUP -> Strings.delete_group
    ConversationAction.BLOCK -> Strings.block
    ConversationAction.UNBLOCK -> Strings.unblock
    ConversationAction.REPORT -> Strings.report
}

/**
 * The back button appears only when onBack is set, and the avatar and member count only for
 * groups. A timer icon shows when disappearing messages are on. Menu items come from
 * conversationMenu with the group, block and delete-group flags. Block, unblock and report act at
 * once, and the rest go to onConfirm.
 */
@Composable
private fun ChatHeader(state: ChatDetailState, callbacks: ChatDetailCallbacks, onConfirm: (ConversationAction) -> Unit) {
    var menuOpen by remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        callbacks.onBack?.let { back -> IconButton(onClick = back) { SaatvaIcon(AppIcon.Back, Strings.back) } }
        if (state.isGroup) GroupAvatar(name = state.title, bytes = state.groupPhoto, size = 40.dp)
        Column(Modifier.weight(1f).padding(start = 8.dp)) {
            Text(state.title, style = MaterialTheme.typography.titleMedium, maxLines = 1)
            if (state.isGroup) {
                Text(
                    Strings.members_count.replace("{count}", state.memberCount.toString()),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        if (state.disappearingSeconds != null) SaatvaIcon(AppIcon.Timer, Strings.disappearing_on, size = 18.dp)
        IconButton(onClick = callbacks.onOpenInfo) { SaatvaIcon(AppIcon.Info, Strings.group_info) }
        Box {
            IconButton(onClick = { menuOpen = true }) { SaatvaIcon(AppIcon.More, Strings.more_options) }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                conversationMenu(state.isGroup, state.canBlock, state.blocked, state.groupDeleteAllowed).forEach { action ->
                    DropdownMenuItem(
                        text = { Text(conversationActionLabel(action)) },
                        onClick = {
                            menuOpen = false
                            when (action) {
                                ConversationAction.BLOCK -> callbacks.onBlock()
                                // Unblock and report have nullable callbacks. When one is missing,
                                // the pick shows a coming-soon or report-unavailable message
                                // instead.
                                ConversationAction.UNBLOCK -> callbacks.onUnblock?.invoke()
                                    ?: callbacks.onUnavailable(Strings.coming_soon)
                                ConversationAction.REPORT -> callbacks.onReportConversation?.invoke()
                                    ?: callbacks.onUnavailable(Strings.report_unavailable)
                                else -> onConfirm(action)
                            }
                        },
                    )
                }
            }
        }
    }
}

@Composable
private fun SelectionBar(count: Int, onCopy: () -> Unit, onDelete: () -> Unit, onCancel: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.primaryContainer)
            .semantics(properties = SelectionBarLiveRegion).padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The count placeholder in the localized string is replaced with the number of selected
        // messages.
        Text(Strings.selected_count.replace("{count}", count.toString()), Modifier.weight(1f))
        TextButton(onClick = onCopy) { Text(Strings.copy) }
        TextButton(onClick = onDelete) { Text(Strings.delete) }
        TextButton(onClick = onCancel) { Text(Strings.cancel_selection) }
    }
}

/**
 * Lists every option the caller passes. Disabled options stay visible with a note under each, and
 * the mixed-selection note appears only when partial. Cancel calls the same dismiss as closing the
 * sheet.
 */
@Composable
private fun DeleteSheet(
    title: String,
    options: List<DeleteOption>,
    partial: Boolean,
    onPick: (DeleteKind) -> Unit,
    onDismiss: () -> Unit,
) {
    LocalSheetPresenter.current.Sheet(title = title, onDismiss = onDismiss) {
        Column {
            if (partial) Text(Strings.delete_mixed_note, style = MaterialTheme.typography.bodySmall)
            options.forEach { option ->
                TextButton(onClick = { onPick(option.kind) }, enabled = option.enabled) {
                    Text(
                        when (option.kind) {
                            DeleteKind.FOR_ME -> Strings.delete_for_me
                            DeleteKind.FOR_EVERYONE -> Strings.delete_for_everyone
                            DeleteKind.REMOVE_FOR_EVERYONE -> Strings.remove_for_everyone
                        },
                    )
                }
                if (!option.enabled) Text(Strings.delete_option_unavailable, style = MaterialTheme.typography.bodySmall)
            }
            TextButton(onClick = onDismiss) { Text(Strings.cancel) }
        }
    }
}

@Composable
private fun Composer(state: ChatDetailState, callbacks: ChatDetailCallbacks, enterSends: Boolean) {
    // Requires send permission, no send in flight, and a draft that is not only whitespace. The
    // send button, the quiet-send button and the Enter key all check it.
    val canSendNow = state.canSend && !state.isSending && state.draft.isNotBlank()
    Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The attachment button appears only when a picker callback exists, and is always called
        // with false.
        callbacks.onPickAttachment?.let { pick ->
            IconButton(onClick = { pick(false) }) { SaatvaIcon(AppIcon.Attachment, Strings.attach) }
        }
        // With enterSends on, Enter without Shift is consumed on both key down and key up, so the
        // field never sees it, and it sends only on key down when sending is allowed. Shift+Enter,
        // all other keys, and every key with enterSends off reach the field.
        OutlinedTextField(
            value = state.draft,
            onValueChange = callbacks.onDraftChange,
            placeholder = { Text(Strings.type_a_message) },
            enabled = state.canSend,
            modifier = Modifier.weight(1f).heightIn(max = 160.dp).onPreviewKeyEvent { event ->
                if (enterSends && event.key == Key.Enter && !event.isShiftPressed) {
                    if (event.type == KeyEventType.KeyDown && canSendNow) callbacks.onSend()
                    true
                } else false
            },
        )
        // Quiet send appears only when its callback exists.
        callbacks.onSendQuietly?.let { quiet ->
            TextButton(onClick = quiet, enabled = canSendNow) { Text(Strings.send_quietly) }
        }
        IconButton(onClick = callbacks.onSend, enabled = canSendNow) {
            // While sending, the button shows a spinner and stays disabled, because canSendNow is
            // false.
            if (state.isSending) CircularProgressIndicator(Modifier.size(20.dp))
            else SaatvaIcon(AppIcon.Send, Strings.send, enabled = canSendNow)
        }
    }
}

/**
 * Keyed on the conversation id, so switching conversation closes the panel and forgets its result.
 * Each tap resets the result to null, which shows the spinner, and launches a new catch-up request
 * in the screen's scope.
 */
@Composable
private fun CatchUpPanel(intelligence: MessageIntelligence, id: com.daldato.shared.domain.ConversationId, onJump: ((MessageId) -> Unit)?) {
    var open by remember(id) { mutableStateOf(false) }
    var result by remember(id) { mutableStateOf<CatchUpResult?>(null) }
    val scope = rememberCoroutineScope()
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        TextButton(onClick = {
            open = true; result = null
            scope.launch { result = intelligence.catchMeUp(id) }
        }) {
            SaatvaIcon(AppIcon.Summarize, null)
            Text(Strings.catch_me_up, Modifier.padding(start = 6.dp))
        }
        if (!open) return@Column
        // Each branch casts the result to the type its phase stands for, so phaseOf must give
        // FAILURE, UNAVAILABLE and RESULT only for those result types.
        when (phaseOf(result)) {
            PanelPhase.PROCESSING -> CircularProgressIndicator(Modifier.size(20.dp))
            PanelPhase.NOTHING -> Text(Strings.catch_up_nothing)
            PanelPhase.FAILURE -> Text((result as CatchUpResult.Failure).message, color = MaterialTheme.colorScheme.error)
            PanelPhase.UNAVAILABLE -> Text((result as CatchUpResult.Unavailable).reason)
            PanelPhase.RESULT -> {
                val summary = (result as CatchUpResult.Summary).summary
                // Headings with empty lists are left out, so a summary whose four lists are all
                // empty shows at most the sources.
                listOf(
                    Strings.catch_up_developments to summary.developments,
                    Strings.catch_up_decisions to summary.decisions,
                    Strings.catch_up_questions to summary.questions,
                    Strings.catch_up_important to summary.important,
                ).filter { it.second.isNotEmpty() }.forEach { (heading, lines) ->
                    Text(heading, style = MaterialTheme.typography.titleSmall)
                    lines.forEach { Text("• $it") }
                }
                // Source buttons need a jump callback. Each is numbered from 1 in summary order
                // and jumps to that message.
                if (onJump != null && summary.sources.isNotEmpty()) {
                    Text(Strings.catch_up_sources, style = MaterialTheme.typography.titleSmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        summary.sources.forEachIndexed { i, source ->
                            TextButton(onClick = { onJump(source) }) { Text(Strings.catch_up_jump.replace("{n}", (i + 1).toString())) }
                        }
                    }
                }
            }
        }
        // Dismiss only hides the panel; the last result is kept until the next tap resets it.
        TextButton(onClick = { open = false }) { Text(Strings.dismiss) }
    }
}

@Composable
private fun IntelligencePanel(
    title: String,
    request: String,
    run: suspend (String) -> IntelligenceResult,
    onClose: () -> Unit,
) {
    // Keyed on the request text: a new text resets to the spinner and reruns, while the same text
    // keeps its result. The effect is cancelled if the panel leaves composition before the result
    // arrives.
    var result by remember(request) { mutableStateOf<IntelligenceResult?>(null) }
    LaunchedEffect(request) { result = run(request) }
    Surface(Modifier.fillMaxWidth().padding(8.dp), tonalElevation = 2.dp, shape = RoundedCornerShape(12.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text(title, style = MaterialTheme.typography.titleSmall)
            when (val r = result) {
                null -> CircularProgressIndicator(Modifier.size(20.dp))
                is IntelligenceResult.Text -> Text(r.text)
                is IntelligenceResult.Failure -> Text(r.message, color = MaterialTheme.colorScheme.error)
                is IntelligenceResult.Unavailable -> Text(r.reason)
            }
            TextButton(onClick = onClose) { Text(Strings.dismiss) }
        }
    }
}

private fun copyText(text: String) {
    // Empty text, such as a copy of messages that have no text, leaves the clipboard untouched.
    if (text.isEmpty()) return
    // A machine without a system clipboard copies nothing.
    runCatching { Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null) }
}

/** The centred date line above the first message of each day. */
@Composable
internal fun DayHeader(text: String) {
    Box(Modifier.fillMaxWidth().padding(vertical = 8.dp), contentAlignment = Alignment.Center) {
        Text(text, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** The long-press actions of one message, from [messageMenu]. */
internal fun messageActions(
    msg: MessageUi,
    callbacks: ChatDetailCallbacks,
    onShowInfo: (MessageId) -> Unit,
    onExplain: (String) -> Unit,
    onTranslate: () -> Unit,
    onOpenSelection: () -> Unit,
    onDelete: () -> Unit,
): List<UiAction> = messageMenu(msg).map { action ->
    when (action) {
        // One action per messageMenu entry, in its order. Reply, copy, explain, translate, select,
        // info and delete are always enabled. React, forward and report pass a reason as the third
        // argument when their callback is null, and their click then does nothing.
        MessageAction.REPLY -> UiAction(Strings.reply, AppIcon.Reply) { callbacks.onReply(msg.id) }
        MessageAction.REACT -> callbacks.onReact.let { react ->
            UiAction(Strings.react, AppIcon.React, if (react == null) Strings.coming_soon else null) { react?.invoke(msg.id) }
        }
        // Copying a message without text passes an empty string, which copyText ignores.
        MessageAction.COPY -> UiAction(Strings.copy, AppIcon.Copy) { copyText(textOf(msg).orEmpty()) }
        MessageAction.FORWARD -> callbacks.onForward.let { forward ->
            UiAction(Strings.forward, AppIcon.Forward, if (forward == null) Strings.coming_soon else null) { forward?.invoke(msg.id) }
        }
        // Explain opens the panel only for messages that have text.
        MessageAction.EXPLAIN -> UiAction(Strings.explain, AppIcon.Summarize) { textOf(msg)?.let(onExplain) }
        MessageAction.TRANSLATE -> UiAction(Strings.translate, AppIcon.Translate) { onTranslate() }
        MessageAction.SELECT -> UiAction(Strings.select, AppIcon.Done) { onOpenSelection() }
        MessageAction.INFO -> UiAction(Strings.message_info, AppIcon.Info) { onShowInfo(msg.id) }
        // Marked destructive; the actual delete choice is made in the sheet that onDelete opens.
        MessageAction.DELETE -> UiAction(Strings.delete, AppIcon.Delete, destructive = true) { onDelete() }
        MessageAction.REPORT -> callbacks.onReportMessage.let { report ->
            UiAction(Strings.report, AppIcon.Report, if (report == null) Strings.report_unavailable else null) { report?.invoke(msg.id) }
        }
    }
}

/** The bubble frame: side, colour, actions and the selection checkbox around [MessageBubbleContent]. */
@Composable
internal fun MessageBubble(
    message: MessageUi,
    infoExpanded: Boolean,
    actions: List<UiAction>,
    onUnavailable: (String) -> Unit,
    translation: TranslationUi?,
    onTranslationClick: () -> Unit,
    selectedForCopy: Boolean?,
    onToggleSelect: () -> Unit,
    onRespond: ((ReachMeResponse) -> Unit)?,
    onOpenAttachment: (() -> Unit)?,
) {
    // Own messages use the primary container colour and sit at the end; others use the surface
    // variant and sit at the start. The same colour is passed down as the bubble colour.
    val color = if (message.fromMe) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 2.dp),
        horizontalArrangement = if (message.fromMe) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null selectedForCopy means selection mode is off: there is no checkbox, and a tap does
        // nothing beyond the action target. A non-null value shows the checkbox and makes a tap on
        // the bubble toggle selection too.
        if (selectedForCopy != null) Checkbox(checked = selectedForCopy, onCheckedChange = { onToggleSelect() })
        ActionTarget(
            actions = actions,
            onClick = { if (selectedForCopy != null) onToggleSelect() },
            modifier = Modifier.widthIn(max = 520.dp),
        ) {
            Surface(color = color, shape = RoundedCornerShape(14.dp)) {
                // MessageBubbleContent is built and then invoked. A missing reach-me responder
                // becomes a handler that reports reach-me as unavailable.
                MessageBubbleContent(
                    message = message,
                    onOpenAttachment = onOpenAttachment,
                    onRespondReachMe = onRespond ?: { onUnavailable(Strings.reach_me_unavailable) },
                    translation = translation,
                    onToggleTranslation = { onTranslationClick() },
                    showInfo = infoExpanded,
                    onUnavailable = onUnavailable,
                    onBubble = color,
                )()
            }
        }
    }
}

@Composable
internal fun AttachmentButtonLabel(message: MessageUi) {
    SaatvaIcon(AppIcon.Attachment, null, size = 18.dp)
    // A missing attachment name shows an empty label next to the icon.
    Text(message.attachmentName.orEmpty(), Modifier.padding(start = 6.dp))
}

@Composable
internal fun ReplyPreview(reply: ReplyUi) {
    Column(Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
        Text(reply.authorLabel, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary)
        // The excerpt is cut to two lines.
        Text(reply.excerpt, style = MaterialTheme.typography.bodySmall, maxLines = 2)
    }
}

@Composable
internal fun ReachMeCard(mine: Boolean, onRespond: (ReachMeResponse) -> Unit) {
    // The sender sees only the sent note; the receiver also gets three replies: call now, in 15
    // minutes and later.
    Column {
        Text(if (mine) Strings.reach_me_sent else Strings.reach_me_received, style = MaterialTheme.typography.bodyLarge)
        if (!mine) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                TextButton(onClick = { onRespond(ReachMeResponse.CALL_NOW) }) { Text(Strings.reach_me_call_now) }
                TextButton(onClick = { onRespond(ReachMeResponse.IN_15_MIN) }) { Text(Strings.reach_me_15_min) }
                TextButton(onClick = { onRespond(ReachMeResponse.LATER) }) { Text(Strings.reach_me_later) }
            }
        }
    }
}

/**
 * A mention is an @ followed by one or more letters, digits, underscores or dots in any script, so
 * an @ in the middle of a word also starts a match.
 */
private val MENTION = Regex("@[\\p{L}\\p{N}_.]+")

/** The text with each @mention drawn bold in [color]. */
internal fun mentionText(text: String, color: Color): AnnotatedString = buildAnnotatedString {
    // Appends the plain text before each match, then the styled mention, and moves past it.
    // Example: for "hi @ana ok", the match covers 3..6, so "hi " is appended plain, "@ana" bold,
    // at becomes 7, and the tail append adds " ok". Text with no mentions comes back unstyled.
    var at = 0
    MENTION.findAll(text).forEach { match ->
        append(text.substring(at, match.range.first))
        withStyle(SpanStyle(color = color, fontWeight = FontWeight.SemiBold)) { append(match.value) }
        at = match.range.last + 1
    }
    append(text.substring(at))
}

@Composable
internal fun TranslationToggleLabel(translation: TranslationUi) {
    // The label names the view the toggle switches to, so it offers the original while the
    // translation is showing.
    Text(
        if (translation.showingTranslation) Strings.show_original else Strings.show_translation,
        style = MaterialTheme.typography.labelSmall,
    )
}

@Composable
internal fun ReactionChip(emoji: String, count: Int, contentDescription: String) {
    // The visible text is the emoji and count, while the semantics give screen readers the
    // caller's description.
    Text(
        "$emoji $count",
        Modifier.semantics { this.contentDescription = contentDescription }.padding(horizontal = 6.dp, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
    )
}

/** Sent and received times and the delivery status of one message. */
@Composable
internal fun MessageInfo(message: MessageUi) {
    Column(Modifier.padding(top = 4.dp)) {
        Text(Strings.message_info, style = MaterialTheme.typography.labelMedium)
        // Both times go through UiFormat.shortDateTime, and the status line maps each of the five
        // statuses to its own label.
        Text("${Strings.status_sent}: ${UiFormat.shortDateTime(message.sentAt)}", style = MaterialTheme.typography.bodySmall)
        Text("${Strings.status_delivered}: ${UiFormat.shortDateTime(message.receivedAt)}", style = MaterialTheme.typography.bodySmall)
        Text(
            when (message.status) {
                com.daldato.shared.domain.MessageStatus.SENDING -> Strings.status_sending
                com.daldato.shared.domain.MessageStatus.SENT -> Strings.status_sent
                com.daldato.shared.domain.MessageStatus.DELIVERED -> Strings.status_delivered
                com.daldato.shared.domain.MessageStatus.READ -> Strings.status_read
                com.daldato.shared.domain.MessageStatus.FAILED -> Strings.status_failed
            },
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
