package com.daldato.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.ui.di.AppContainer
import com.daldato.ui.di.createChatDetailViewModel
import com.daldato.ui.groups.NewConversationSheet
import com.daldato.ui.groups.PrivateGroupConversation
import com.daldato.ui.groups.PrivateGroupCreation
import com.daldato.ui.groups.PrivateGroupInfo
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.layout.WidthClass
import com.daldato.ui.localization.Strings
import com.daldato.ui.screens.CallRecordRoute
import com.daldato.ui.screens.CallsListRoute
import com.daldato.ui.screens.ChatDetailRoute
import com.daldato.ui.screens.ChatInfoRoute
import com.daldato.ui.screens.CommunitiesRoute
import com.daldato.ui.screens.ContactDetailsRoute
import com.daldato.ui.screens.SettingsSectionRoute
import com.daldato.ui.screens.VayaRoute
import com.daldato.ui.viewmodel.CallLogItemUi
import com.daldato.ui.window.PaneLayout
import kotlinx.coroutines.launch

/**
 * The main screen once onboarding is done: the section panes beside the navigation rail, which
 * switches Chats, Calls, Contacts and Settings.
 */
@Composable
internal fun SaatvaNavHost(container: AppContainer, navigator: DesktopNavigator) {
    // Built once per container, so the view-models survive section switches.
    val screens = remember(container) { DesktopScreens(container, container.currentDeviceId) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val showMessage: (String) -> Unit = remember(snackbarHostState) {
        { text -> scope.launch { SnackbarMessage(snackbarHostState, text).show() } }
    }
    SaatvaNavHostContent(container.release, container, screens, snackbarHostState, navigator, showMessage)
}

/** The rail and the section panes with the snackbar host above them. */
internal fun groupFilesContent(
    screens: DesktopScreens,
    snackbarHostState: SnackbarHostState,
    navigator: DesktopNavigator,
    appContainer: AppContainer,
    showMessage: (String) -> Unit,
): @Composable () -> Unit = {
    Box(Modifier.fillMaxSize()) {
        SaatvaNavHostLayout(screens, navigator, appContainer, showMessage)
        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter))
    }
}

@Composable
private fun SaatvaNavHostLayout(
    screens: DesktopScreens,
    navigator: DesktopNavigator,
    container: AppContainer,
    showMessage: (String) -> Unit,
) {
    BoxWithConstraints(Modifier.fillMaxSize()) {
        val width = maxWidth.value
        val railExpanded = remember { mutableStateOf(WidthClass.fromWidth(width).railExpandedByDefault) }
        val groupPhotos = remember { mutableStateOf<Map<ConversationId, ByteArray>>(emptyMap()) }
        val groups = container.groupClient
        val revision = container.release?.runtime?.revision ?: container.communication?.runtime?.revision
        if (groups != null && revision != null) {
            LaunchedEffect(groups, revision) {
                revision.collect(GroupPhotoCollector(screens, groups, mutableMapOf(), groupPhotos))
            }
        }
        DisposableEffect(Unit) { GroupPhotoDisposer(groupPhotos) }
        val conversations by screens.chats.conversations.collectAsState()
        val destinations = listOf(
            RailDestination(NavRoutes.CHATS, Strings.chats, AppIcon.Chats, conversations.sumOf { it.unreadCount }),
            RailDestination(NavRoutes.CALLS, Strings.calls, AppIcon.Calls),
            RailDestination(NavRoutes.CONTACTS, Strings.contacts, AppIcon.Contacts),
            RailDestination(NavRoutes.SETTINGS, Strings.settings, AppIcon.Settings),
        )
        Row(Modifier.fillMaxSize()) {
            BoxWithConstraints(Modifier.weight(1f).fillMaxHeight()) {
                val contentWidth = maxWidth.value
                when (navigator.currentRoute) {
                    NavRoutes.CHATS -> ChatsPane(screens, navigator, container, showMessage, contentWidth, groupPhotos)
                    NavRoutes.CALLS -> CallsPane(screens, navigator, showMessage, contentWidth)
                    NavRoutes.CONTACTS -> ContactsPane(screens, navigator, showMessage, contentWidth)
                    NavRoutes.SETTINGS -> SettingsPane(screens, navigator, contentWidth)
                }
            }
            // The rail sits on the end edge of the window.
            SaatvaRail(
                destinations = destinations,
                selectedRoute = navigator.currentRoute,
                onSelect = navigateHandler(navigator),
                expanded = railExpanded.value,
                onToggleExpanded = railToggle(railExpanded),
            )
        }
    }
}

/**
 * List and detail side by side when the pane is wide enough (the list width can be dragged),
 * otherwise the detail replaces the list while one is open.
 */
@Composable
private fun MasterDetail(
    navigator: DesktopNavigator,
    contentWidth: Float,
    hasDetail: Boolean,
    list: @Composable () -> Unit,
    detail: @Composable (twoPane: Boolean) -> Unit,
) {
    if (!PaneLayout.isTwoPane(contentWidth)) {
        if (hasDetail) detail(false) else list()
        return
    }
    val listWidth = navigator.listPaneWidthDp ?: PaneLayout.listPaneWidth(contentWidth)
    Row(Modifier.fillMaxSize()) {
        Box(Modifier.width(listWidth.dp).fillMaxHeight()) { list() }
        Box(
            Modifier.width(4.dp).fillMaxHeight()
                .background(MaterialTheme.colorScheme.outlineVariant)
                .pointerHoverIcon(PointerIcon.Hand)
                .draggable(
                    orientation = Orientation.Horizontal,
                    state = rememberDraggableState { delta ->
                        val current = navigator.listPaneWidthDp ?: PaneLayout.listPaneWidth(contentWidth)
                        navigator.listPaneWidthDp = PaneLayout.clampListWidth(current + delta, contentWidth)
                    },
                ),
        )
        Box(Modifier.weight(1f).fillMaxHeight()) { detail(true) }
    }
}

@Composable
private fun ChatsPane(
    screens: DesktopScreens,
    navigator: DesktopNavigator,
    container: AppContainer,
    showMessage: (String) -> Unit,
    contentWidth: Float,
    groupPhotos: androidx.compose.runtime.MutableState<Map<ConversationId, ByteArray>>,
) {
    val composing = remember { mutableStateOf(false) }
    val selected = navigator.selectedConversation
    val hasDetail = selected != null || navigator.chatsDetail != ChatsDetail.CHAT
    val closeChat = remember(navigator) { ChatsPaneCloseChat(navigator) }
    MasterDetail(
        navigator, contentWidth, hasDetail,
        list = {
            Column(Modifier.fillMaxSize()) {
                Row(Modifier.align(Alignment.End)) {
                    with(remember(composing) { ChatsPaneRowContent(composing) }) { invoke() }
                }
                with(ChatsPaneColumnContent(screens, selected, navigator, groupPhotos)) { invoke() }
            }
        },
        detail = { twoPane ->
            ChatsDetailPane(screens, navigator, container, showMessage, selected, twoPane, closeChat, groupPhotos.value)
        },
    )
    if (composing.value) {
        val dismiss = remember(composing) { SetComposingFalse(composing) }
        NewConversationSheet(
            onDismiss = dismiss,
            onChat = { dismiss(); NewChatAction(showMessage, navigator)() },
            onGroup = { dismiss(); ChatsPaneNewGroup(navigator)() },
            onCommunities = { dismiss(); ChatsPaneCommunities(navigator)() },
        )
    }
}

@Composable
private fun ChatsDetailPane(
    screens: DesktopScreens,
    navigator: DesktopNavigator,
    container: AppContainer,
    showMessage: (String) -> Unit,
    selected: ConversationId?,
    twoPane: Boolean,
    closeChat: () -> Unit,
    groupPhotos: Map<ConversationId, ByteArray>,
) {
    // In two panes the list stays visible, so the detail needs no back button to reach it.
    val back: (() -> Unit)? = if (twoPane) null else closeChat
    when (navigator.chatsDetail) {
        ChatsDetail.ASSISTANT -> VayaRoute(onBack = closeChat)
        ChatsDetail.COMMUNITIES -> CommunitiesRoute(onBack = closeChat)
        ChatsDetail.NEW_GROUP -> PrivateGroupCreation(
            client = container.groupClient,
            onBack = closeChat,
            onCreated = remember(navigator) { ChatsPaneGroupCreated(navigator, showMessage) },
        )
        ChatsDetail.CHAT, ChatsDetail.INFO -> {
            if (selected == null) {
                EmptyDetail()
                return
            }
            val vm = remember(selected) {
                createChatDetailViewModel(
                    container.repositories, selected, container.currentDeviceId,
                    container.backgroundScope, container.secureSender,
                )
            }
            ChatsPaneDisposeEffect(vm, screens)
            val conversations by screens.chats.conversations.collectAsState()
            val isGroup = conversations.firstOrNull { it.conversationId == selected }?.type == ConversationType.GROUP
            val backToChat = remember(navigator) { ChatsPaneReturnToChat(navigator) }
            val info = remember(navigator) { ChatsPaneInfo(navigator) }
            if (navigator.chatsDetail == ChatsDetail.INFO) {
                if (isGroup) PrivateGroupInfo(container.groupClient, selected, onBack = backToChat, onLeft = closeChat)
                else ChatInfoRoute(vm, onBack = backToChat)
            } else if (isGroup) {
                PrivateGroupConversation(vm, selected, container.groupClient, onBack = closeChat, onInfo = info)
            } else {
                ChatDetailRoute(
                    vm = vm,
                    onBack = back,
                    onOpenInfo = info,
                    enterSends = true,
                    groupPhoto = groupPhotos[selected],
                    onDeleteChat = remember(selected) { ChatsPaneDeleteChat(screens, selected, closeChat) },
                )
            }
        }
    }
}

@Composable
private fun ContactsPane(
    screens: DesktopScreens,
    navigator: DesktopNavigator,
    showMessage: (String) -> Unit,
    contentWidth: Float,
) {
    val selected = navigator.selectedContact
    MasterDetail(
        navigator, contentWidth, selected != null,
        list = { ContactsPaneDetails(screens, selected, navigator, showMessage) },
        detail = { twoPane ->
            if (selected == null) EmptyDetail() else ContactDetailsRoute(
                vm = screens.contacts,
                chatsVm = screens.chats,
                contactId = selected,
                onBack = if (twoPane) null else ({ navigator.selectedContact = null }),
                onOpenConversation = remember(navigator) { ContactsPaneOpenConversation(navigator) },
            )
        },
    )
}

@Composable
private fun CallsPane(
    screens: DesktopScreens,
    navigator: DesktopNavigator,
    showMessage: (String) -> Unit,
    contentWidth: Float,
) {
    val selected = navigator.selectedCall
    val conversations by screens.chats.conversations.collectAsState()
    // "Message" on a call opens the one-to-one chat with the people of that call.
    val onMessage: (CallLogItemUi) -> Unit = { item ->
        val people = item.participantUserIds.toSet()
        val chat = conversations.firstOrNull { c ->
            val members = c.participants.map { it.userId }.toSet()
            !item.isGroup && people.isNotEmpty() && c.type == ConversationType.ONE_TO_ONE &&
                members.containsAll(people) && members.size <= people.size + 1
        }
        if (chat != null) navigator.openConversation(chat.conversationId) else showMessage(Strings.not_available_right_now)
    }
    MasterDetail(
        navigator, contentWidth, selected != null,
        list = {
            CallsListRoute(
                vm = screens.calls,
                selectedId = selected,
                onSelect = { navigator.selectedCall = it },
                onUnavailable = showMessage,
                onMessage = onMessage,
            )
        },
        detail = { twoPane ->
            if (selected == null) EmptyDetail() else CallRecordRoute(
                vm = screens.calls,
                callId = selected,
                onBack = if (twoPane) null else ({ navigator.selectedCall = null }),
                onMessage = onMessage,
            )
        },
    )
}

@Composable
private fun SettingsPane(
    screens: DesktopScreens,
    navigator: DesktopNavigator,
    contentWidth: Float,
) {
    val selected = navigator.selectedSettings
    MasterDetail(
        navigator, contentWidth, selected != null,
        list = { Column(Modifier.fillMaxSize()) { SettingsPaneSelectedContent(selected, navigator) } },
        detail = { twoPane ->
            if (selected == null) EmptyDetail() else SettingsSectionRoute(
                vm = screens.settings,
                section = selected,
                onBack = if (twoPane) null else ({ navigator.selectedSettings = null }),
            )
        },
    )
}

/** The detail region while nothing is selected. */
@Composable
private fun EmptyDetail() {
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background))
}
