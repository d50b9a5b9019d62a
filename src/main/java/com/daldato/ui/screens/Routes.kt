/*
 * Compose route functions that connect screen view models to stateless content composables. Each
 * one collects its view model's StateFlows as Compose state, derives display items (mostly through
 * ChatPresentation) and passes them, with a callback bundle, to a content composable. Short-lived
 * screen state lives here in remember or rememberSaveable rather than in the view models; this
 * covers search text, pending confirmations and notices. The chat detail route also merges group
 * event history into the message list. For one-to-one chats it wires direct file transfer from a
 * composition local, reloading file names whenever that client reports changes. Detail routes show
 * LoadingState until the record they depend on is available.
 */
package com.daldato.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.GroupEventKind
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.MessageStatus
import com.daldato.shared.domain.MessageType
import com.daldato.shared.domain.ParticipantRole
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId
import com.daldato.ui.calls.CallsHome
import com.daldato.ui.calls.CallRecordDetails
import com.daldato.ui.chats.ChatDetailCallbacks
import com.daldato.ui.chats.ChatDetailContent
import com.daldato.ui.chats.ChatDetailState
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.chats.ChatsListCallbacks
import com.daldato.ui.chats.ChatsListContent
import com.daldato.ui.chats.MessageUi
import com.daldato.ui.chats.LocalDirectFiles
import com.daldato.ui.communities.CommunitiesContent
import com.daldato.ui.communities.CommunitiesLive
import com.daldato.ui.communities.LocalCommunityChoices
import com.daldato.ui.communities.LocalCommunityClient
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LoadingState
import com.daldato.ui.contacts.ContactsCallbacks
import com.daldato.ui.contacts.ContactsListContent
import com.daldato.ui.contacts.ContactDetailsContent
import com.daldato.ui.groups.GroupInfoContent
import com.daldato.ui.groups.GroupInfoState
import com.daldato.ui.groups.GroupWords
import com.daldato.ui.groups.LocalGroupFiles
import com.daldato.ui.localization.Strings
import com.daldato.ui.settings.SettingsData
import com.daldato.ui.settings.SettingsSection
import com.daldato.ui.settings.SettingsSectionContent
import com.daldato.ui.vaya.ChatsSpecialEntryHost
import com.daldato.ui.viewmodel.CallLogItemUi
import com.daldato.ui.viewmodel.CallsViewModel
import com.daldato.ui.viewmodel.ChatDetailViewModel
import com.daldato.ui.viewmodel.ChatsViewModel
import com.daldato.ui.viewmodel.ContactsViewModel
import com.daldato.ui.viewmodel.SettingsViewModel
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * Chat list screen. The search query and archived toggle use rememberSaveable, so they survive
 * configuration changes. The pending delete uses plain remember, so an open confirmation is not
 * restored after recreation.
 */
@Composable
fun ChatsListRoute(
    vm: ChatsViewModel,
    selectedId: ConversationId?,
    onOpen: (ConversationId) -> Unit,
    onOpenAssistant: () -> Unit,
    onOpenCommunities: () -> Unit,
    modifier: Modifier = Modifier,
    groupPhotos: Map<ConversationId, ByteArray> = emptyMap(),
) {
    val conversations by vm.conversations.collectAsState()
    val lastMessages by vm.lastMessages.collectAsState()
    val contacts by vm.contacts.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()
    var query by rememberSaveable { mutableStateOf("") }
    var showArchived by rememberSaveable { mutableStateOf(false) }
    var pendingDelete by remember { mutableStateOf<ConversationId?>(null) }

    // The list is rebuilt only when conversations, last messages or contacts change. The clock is
    // read once per rebuild, so any time-relative values in the items stay fixed until one of
    // those inputs changes. Group photos are not a key: the avatar copy runs on every
    // recomposition, outside remember, so a new photo appears without rebuilding or re-sorting the
    // list.
    val items = remember(conversations, lastMessages, contacts) {
        val names = ChatPresentation.contactNames(contacts)
        val now = Clock.System.now()
        conversations
            .map { c ->
                ChatPresentation.toListItem(
                    c, lastMessages[c.conversationId], names, vm.currentDeviceId, now, vm.ownDevices,
                )
            }
            .let(ChatPresentation::sort)
    }.map { item -> item.copy(avatarBytes = groupPhotos[item.conversationId]) }

    ChatsListContent(
        items = items,
        isLoading = loading,
        error = error,
        query = query,
        onQueryChange = { query = it },
        showArchived = showArchived,
        onToggleShowArchived = { showArchived = !showArchived },
        selectedId = selectedId,
        callbacks = ChatsListCallbacks(
            onOpen = onOpen,
            onTogglePinned = vm::togglePinned,
            onToggleArchived = vm::toggleArchived,
            onToggleMuted = vm::toggleMuted,
            onDelete = { id -> pendingDelete = id },
            onOpenAssistant = onOpenAssistant,
            onOpenCommunities = onOpenCommunities,
            onRetry = { vm.loadConversations() },
        ),
        modifier = modifier,
    )

    // The dialog stays visible while pendingDelete is non-null. Confirming calls
    // deleteConversation with the stored id, and dismissing clears it.
    pendingDelete?.let { id ->
        ConfirmDialog(
            title = Strings.delete_chat,
            message = Strings.delete_chat_confirm,
            onConfirm = { vm.deleteConversation(id) },
            onDismiss = { pendingDelete = null },
            confirmLabel = Strings.delete,
        )
    }
}

/**
 * Chat detail screen for both direct and group chats. The group-specific parameters switch group
 * behaviour on or off. Direct file transfer, group event messages and the state and callback
 * bundles are all assembled here before being passed to ChatDetailContent.
 */
@Composable
fun ChatDetailRoute(
    vm: ChatDetailViewModel,
    onBack: (() -> Unit)?,
    onOpenInfo: () -> Unit,
    enterSends: Boolean,
    modifier: Modifier = Modifier,
    group: PrivateGroupProfile? = null,
    files: Map<MessageId, String> = emptyMap(),
    groupPhoto: ByteArray? = null,
    onGroupReact: ((MessageId) -> Unit)? = null,
    onGroupPick: ((Boolean) -> Unit)? = null,
    onGroupFile: ((MessageId) -> Unit)? = null,
    onGroupLeave: (() -> Unit)? = null,
    groupJumpTarget: MessageId? = null,
    onGroupJump: ((MessageId) -> Unit)? = null,
    onDeleteChat: (() -> Unit)? = null,
) {
    val conversation by vm.conversation.collectAsState()
    val directClient = LocalDirectFiles.current
    // Direct file transfer is only offered in plain one-to-one chats.
    val directFlow = if (group == null && onGroupPick == null &&
        conversation?.type == ConversationType.ONE_TO_ONE
    ) directClient else null
    val platformFiles = LocalGroupFiles.current
    val directScope = rememberCoroutineScope()
    // Keyed on the conversation id, so opening another conversation starts from an empty map. File
    // names from the previous chat are never shown while the new load is running.
    var directFiles by remember(conversation?.conversationId) {
        mutableStateOf<Map<MessageId, String>>(emptyMap())
    }
    // One flag is shared by sending and opening attachments, so only one direct transfer runs at a
    // time from this screen. Taps made while it is set are ignored.
    var directBusy by remember { mutableStateOf(false) }
    val directId = conversation?.conversationId
    if (directFlow != null && directId != null) {
        // The effect restarts, cancelling the old collection, whenever the client or conversation
        // changes. It loads once, then reloads on every emission of changes. A failed load keeps
        // the previous map, because only onSuccess writes it.
        LaunchedEffect(directFlow, directId) {
            suspend fun load() {
                directFlow.files(directId).onSuccess { directFiles = it }
            }
            load()
            directFlow.changes.collect { load() }
        }
    }
    // Precedence: a caller-supplied group picker wins. Otherwise a direct picker is built only
    // when the transfer client, a conversation id and a platform file chooser are all present. If
    // none applies, null is passed on.
    val directPick = if (onGroupPick != null) {
        onGroupPick
    } else if (directFlow != null && directId != null && platformFiles != null) {
        { image: Boolean ->
            if (!directBusy) platformFiles.choose(image) { picked ->
                val pending = picked.getOrNull() ?: run {
                    vm.showNotice(Strings.attachment_send_failed)
                    return@choose
                }
                // Busy is set before the coroutine starts and cleared after attach finishes, on
                // both the success and the failure path.
                directBusy = true
                directScope.launch {
                    directFlow.attach(directId, pending)
                        .onSuccess { vm.showNotice(Strings.file_sent) }
                        .onFailure { vm.showNotice(Strings.attachment_send_failed) }
                    directBusy = false
                }
            }
        }
    } else null
    // Same precedence as picking: the group handler wins, otherwise direct opening needs the
    // transfer client and platform files. Unlike picking, no conversation id is required, because
    // the attachment is looked up by message id alone.
    val directOpen = if (onGroupFile != null) {
        onGroupFile
    } else if (directFlow != null && platformFiles != null) {
        { messageId: MessageId ->
            if (!directBusy) {
                directBusy = true
                directScope.launch {
                    // On success the fetched candidate goes to the platform saver. On failure the
                    // route only shows a notice.
                    directFlow.attachment(messageId)
                        .onSuccess { candidate ->
                            platformFiles.save(candidate) { }
                        }
                        .onFailure { vm.showNotice(Strings.attachment_open_failed) }
                    directBusy = false
                }
            }
        }
    } else null
    // While direct transfer is active, its loaded names replace the caller-supplied files map
    // entirely.
    val fileNames = if (directFlow != null) directFiles else files

    val messages by vm.messages.collectAsState()
    val contacts by vm.contacts.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()
    val draft by vm.draft.collectAsState()
    val sending by vm.isSending.collectAsState()
    val replyId by vm.replyTarget.collectAsState()
    val notice by vm.notice.collectAsState()

    val names = remember(contacts) { ChatPresentation.contactNames(contacts) }
    // Message conversion runs only when messages, the conversation or the names change. Attachment
    // names are applied afterwards, so a file-name update does not redo the conversion.
    val allMessages = remember(messages, conversation, names) {
        ChatPresentation.toMessages(messages, conversation, names, vm.deviceId, vm.ownDevices)
    }
    val messageItems = allMessages.map { it.copy(attachmentName = fileNames[it.id]) }

    // For group chats, each profile event becomes a synthetic SYSTEM message. It reuses the event
    // id as its message id, is never from the viewer and is always marked SENT. Its text combines
    // GroupWords lookups, which carry English fallbacks, with person names. Any event kind not
    // listed falls through to the generic membership text.
    val eventItems = group?.let { profile ->
        fun who(user: UserId): String = groupPersonName(profile, names, user)
        profile.events.map { event ->
            val actor = who(event.actor)
            // Subjects are joined with a comma and a space; for example, two subjects A and B give
            // "A, B".
            val subjects = event.subjects.joinToString(", ") { who(it) }
            val text = when (event.kind) {
                GroupEventKind.CREATED ->
                    "$actor ${GroupWords.text("created_event", "created the group")}"
                GroupEventKind.MEMBER_ADDED ->
                    "$actor ${GroupWords.text("added_event", "added")} $subjects"
                GroupEventKind.MEMBER_REMOVED ->
                    "$actor ${GroupWords.text("removed_event", "removed")} $subjects"
                GroupEventKind.LEFT ->
                    "$actor ${GroupWords.text("left_event", "left the group")}"
                // The rename text quotes the event's own title. It falls back to the group's
                // current name only when the event carries none.
                GroupEventKind.RENAMED ->
                    "${GroupWords.text("renamed_event", "Group name changed to")} " +
                        "“${event.title ?: profile.name}”"
                GroupEventKind.PHOTO_CHANGED ->
                    GroupWords.text("photo_event", "Group photo updated")
                GroupEventKind.ROLES_CHANGED ->
                    "$actor ${GroupWords.text("roles_event", "updated administrators:")} $subjects"
                else -> GroupWords.text("members_event", "Group membership updated")
            }
            // The event timestamp is read as epoch milliseconds and used for both sent and
            // received times.
            val instant = Instant.fromEpochMilliseconds(event.at)
            MessageUi(
                id = MessageId(event.id),
                text = text,
                type = MessageType.SYSTEM,
                fromMe = false,
                senderLabel = null,
                sentAt = instant,
                receivedAt = instant,
                status = MessageStatus.SENT,
                null,
                emptyList(),
                false,
                false,
                null,
            )
        }
    }.orEmpty()
    // Events are simply appended here. The sortedBy on sentAt below interleaves them with real
    // messages in time order.
    val items = messageItems + eventItems

    // Until the conversation loads, the title shows the loading string and the member count is 0.
    val title = conversation?.let { ChatPresentation.title(it, names) } ?: Strings.loading
    val isGroup = conversation?.type == ConversationType.GROUP
    val participants = conversation?.participants?.size ?: 0
    val disappearingSeconds = conversation?.settings?.disappearingTimerSeconds

    // canSend also requires that a group profile, if present, is not explicitly unjoined; with no
    // group the extra check passes. The reply target is searched only among real messages, so
    // event items can never be reply targets. viewerIsAdmin holds only when the device id is known
    // and some ADMIN participant lists that device. Delete-chat and quiet sending are withheld for
    // GROUP conversations, and remove-for-everyone is offered only when the group profile allows
    // managing.
    ChatDetailContent(
        state = ChatDetailState(
            title = title,
            isGroup = isGroup,
            memberCount = participants,
            disappearingSeconds = disappearingSeconds,
            messages = items.sortedBy { it.sentAt },
            isLoading = loading,
            error = error,
            draft = draft,
            canSend = vm.canSend && (group?.joined != false),
            isSending = sending,
            replyTarget = allMessages.firstOrNull { it.id == replyId },
            notice = notice,
            canBlock = ChatPresentation.counterpartContact(conversation, contacts) != null,
            conversationId = conversation?.conversationId,
            unreadCount = conversation?.unreadCount ?: 0,
            viewerIsAdmin = vm.deviceId != null && conversation?.participants
                ?.any { it.role == ParticipantRole.ADMIN && vm.deviceId in it.deviceIds } == true,
            blocked = ChatPresentation.counterpartContact(conversation, contacts)?.blocked == true,
            peerUserId = ChatPresentation.counterpartContact(conversation, contacts)?.contactUserId,
            groupPhoto = groupPhoto,
            jumpTarget = groupJumpTarget,
        ),
        callbacks = ChatDetailCallbacks(
            onBack = onBack,
            onOpenInfo = onOpenInfo,
            onDraftChange = vm::onDraftChange,
            onSend = vm::sendMessage,
            onReply = vm::startReply,
            onCancelReply = vm::cancelReply,
            onDeleteForMe = vm::deleteForMe,
            onBlock = vm::blockCounterpart,
            onUnavailable = vm::showNotice,
            onDismissNotice = vm::clearNotice,
            onRetry = vm::loadMessages,
            onDeleteForEveryone = vm::deleteForEveryone,
            onRemoveForEveryone = if (group?.canManage == true) vm::deleteForEveryone else null,
            onReact = onGroupReact,
            onPickAttachment = directPick,
            onOpenAttachment = directOpen,
            onDeleteChat = if (conversation?.type == ConversationType.GROUP) null else onDeleteChat,
            onLeaveGroup = onGroupLeave,
            onUnblock = vm::unblockCounterpart,
            onSendQuietly = if (conversation?.type == ConversationType.GROUP) null else vm::sendQuietly,
            onJumpTo = onGroupJump,
        ),
        enterSends = enterSends,
        modifier = modifier,
    )
}

/**
 * Chat info screen showing LoadingState until the conversation exists. The copy into
 * conversationNow is needed because Kotlin cannot smart-cast a delegated property to non-null.
 * Notices are kept locally and set through the lambda passed to GroupInfoContent.
 */
@Composable
fun ChatInfoRoute(
    vm: ChatDetailViewModel,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val conversation by vm.conversation.collectAsState()
    val contacts by vm.contacts.collectAsState()
    val conversationNow = conversation
    var notice by remember { mutableStateOf<String?>(null) }
    if (conversationNow == null) {
        LoadingState(modifier); return
    }
    val names = ChatPresentation.contactNames(contacts)
    val state = GroupInfoState(
        title = ChatPresentation.title(conversationNow, names),
        isGroup = conversationNow.type == ConversationType.GROUP,
        members = ChatPresentation.members(conversationNow, names),
        disappearingSeconds = conversationNow.settings.disappearingTimerSeconds,
        muted = ChatPresentation.isMuted(conversationNow, Clock.System.now()),
    )
    GroupInfoContent(state, onBack, { notice = it }, notice, modifier)
}

/**
 * Contacts list screen. Unlike the chat list, the search query and the filtering live in the view
 * model, so each keystroke goes through setSearchQuery.
 */
@Composable
fun ContactsListRoute(
    vm: ContactsViewModel,
    selectedId: ContactId?,
    onSelect: (ContactId) -> Unit,
    onMessage: (Contact) -> Unit,
    onUnavailable: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val filtered by vm.filteredContacts.collectAsState()
    val query by vm.searchQuery.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()
    // The select callback can deliver a null id, which is ignored. The block toggle calls unblock
    // or block depending on the contact's current blocked flag.
    ContactsListContent(
        contacts = filtered,
        isLoading = loading,
        error = error,
        searchQuery = query,
        onSearchChange = vm::setSearchQuery,
        selectedId = selectedId,
        callbacks = ContactsCallbacks(
            onSelect = { id -> id?.let(onSelect) },
            onMessage = onMessage,
            onToggleBlocked = { c -> if (c.blocked) vm.unblockContact(c.contactId) else vm.blockContact(c.contactId) },
            onUnavailable = onUnavailable,
            onRetry = { vm.loadContacts() },
        ),
        modifier = modifier,
    )
}

/**
 * Contact details screen showing LoadingState until the contact appears in the view model's list.
 * Messaging opens the existing conversation found by conversationFor. When there is no such
 * conversation, a notice is shown instead and no chat is created. Selection is a no-op on this
 * screen.
 */
@Composable
fun ContactDetailsRoute(
    vm: ContactsViewModel,
    chatsVm: ChatsViewModel,
    contactId: ContactId,
    onBack: (() -> Unit)?,
    onOpenConversation: (ConversationId) -> Unit,
    modifier: Modifier = Modifier,
) {
    val contacts by vm.contacts.collectAsState()
    val conversations by chatsVm.conversations.collectAsState()
    var notice by remember { mutableStateOf<String?>(null) }
    val contact = contacts.firstOrNull { it.contactId == contactId } ?: run {
        LoadingState(modifier); return
    }
    val chat = ChatPresentation.conversationFor(contact, conversations)
    val canOpen = chat != null
    ContactDetailsContent(
        contact = contact,
        canOpenChat = canOpen,
        onBack = onBack,
        callbacks = ContactsCallbacks(
            onSelect = {},
            onMessage = { _ ->
                if (chat != null) {
                    onOpenConversation(chat)
                } else {
                    notice = Strings.new_chat_unavailable
                }
            },
            onUnavailable = { notice = it },
            onToggleBlocked = { c -> if (c.blocked) vm.unblockContact(c.contactId) else vm.blockContact(c.contactId) },
            onRetry = { vm.loadContacts() },
        ),
        notice = notice,
        modifier = modifier,
    )
}

/**
 * Calls list screen that forwards view model state and the caller's callbacks unchanged to
 * CallsHome, using vm.load for retry.
 */
@Composable
fun CallsListRoute(
    vm: CallsViewModel,
    selectedId: CallId?,
    onSelect: (CallId) -> Unit,
    onUnavailable: (String) -> Unit,
    modifier: Modifier = Modifier,
    onMessage: ((CallLogItemUi) -> Unit)? = null,
    showKeypadTab: Boolean = true,
) {
    val items by vm.items.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()
    CallsHome(
        items = items,
        isLoading = loading,
        error = error,
        selectedId = selectedId,
        onSelect = onSelect,
        onMessage = onMessage,
        onRetry = vm::load,
        onNotice = onUnavailable,
        showKeypadTab = showKeypadTab,
        modifier = modifier,
    )
}

/**
 * Call record screen. It needs both the call returned by findCall and the matching list item, and
 * shows LoadingState until both are found.
 */
@Composable
fun CallRecordRoute(
    vm: CallsViewModel,
    callId: CallId,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
    onMessage: ((CallLogItemUi) -> Unit)? = null,
) {
    val items by vm.items.collectAsState()
    var notice by remember { mutableStateOf<String?>(null) }
    val call = vm.findCall(callId)
    val item = items.firstOrNull { it.callId == callId }
    if (call == null || item == null) {
        LoadingState(modifier); return
    }
    CallRecordDetails(call, item, onBack, { notice = it }, notice, onMessage, modifier)
}

/**
 * Settings section screen. The notice is keyed on the section, so switching sections clears any
 * message left by the previous one. The cognitive mode shown is derived by the view model from the
 * collected consents rather than read directly.
 */
@Composable
fun SettingsSectionRoute(
    vm: SettingsViewModel,
    section: SettingsSection,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val devices by vm.devices.collectAsState()
    val blocked by vm.blocked.collectAsState()
    val backups by vm.backups.collectAsState()
    val consents by vm.consents.collectAsState()
    val loading by vm.isLoading.collectAsState()
    val error by vm.error.collectAsState()
    var notice by remember(section) { mutableStateOf<String?>(null) }
    SettingsSectionContent(
        section = section,
        data = SettingsData(
            devices = devices,
            blocked = blocked,
            backups = backups,
            cognitiveMode = vm.effectiveCognitiveMode(consents),
            isLoading = loading,
            error = error,
        ),
        onBack = onBack,
        onUnblock = vm::unblock,
        onUnavailable = { notice = it },
        notice = notice,
        modifier = modifier,
    )
}

/**
 * The Vaya entry screen delegates wholly to ChatsSpecialEntryHost with the back handler and
 * modifier.
 */
@Composable
fun VayaRoute(
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    ChatsSpecialEntryHost(onBack, modifier)
}

/**
 * Uses the live communities screen when a community client is provided through the composition
 * local. Otherwise it renders the static content with fixed empty arguments and a no-op action.
 */
@Composable
fun CommunitiesRoute(
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val client = LocalCommunityClient.current
    if (client != null) {
        CommunitiesLive(client, LocalCommunityChoices.current, onBack, modifier)
    } else CommunitiesContent(
        emptyList(),
        false,
        null,
        {},
        onBack,
        modifier,
    )
}

/**
 * Resolves a display name for a group event participant in this order: the viewer as the "you"
 * string, then the contact name, then the member name stored in the group profile, and finally a
 * generic group member label.
 */
private fun groupPersonName(
    profile: PrivateGroupProfile,
    names: Map<UserId, String>,
    user: UserId,
): String = when {
    user == profile.viewer -> Strings.you
    else -> names[user]
        ?: profile.members.firstOrNull { it.user == user }?.name
        ?: GroupWords.text("member", "Group member")
}
