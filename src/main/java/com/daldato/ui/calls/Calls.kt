/*
 * Renders the Calls destination: CallsHome shows either the recent-call list or the dial pad, and
 * both paths end in the CallLauncher taken from LocalCallLauncher. From the list, a call-back
 * opens CallChooserSheet, which checks each CallMode's availability and then starts a mobile call
 * or an app call. From the pad, routeDial resolves the typed number in a coroutine and acts on the
 * resulting DialDecision. The caller owns selection, loading and error state, while the open
 * chooser, the typed number and the busy flag live in local remember or rememberSaveable state.
 * The helpers at the end build the labels, durations and quality summaries that the list rows and
 * the details page share.
 */
package com.daldato.ui.calls

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.Call
import com.daldato.shared.domain.CallId
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.calling.CallAction
import com.daldato.ui.calling.CallCapabilities
import com.daldato.ui.calling.CallScreen
import com.daldato.ui.calling.CallUiState
import com.daldato.ui.chats.ChatPresentation
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.EmptyState
import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.UiAction
import com.daldato.ui.contacts.DiscoveryContactLookup
import com.daldato.ui.contacts.LocalContactLookup
import com.daldato.ui.contacts.LocalOpenConversation
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.icons.SaatvaIcon
import com.daldato.ui.format.UiFormat
import com.daldato.ui.localization.Strings
import com.daldato.ui.viewmodel.CallDirection
import com.daldato.ui.viewmodel.CallLogItemUi

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Calls destinations: the recent call log and a dial-pad panel.

/** The call log. A row selection reports the call; per-row actions give call-back, message and details. */
@Composable
public fun CallsHome(
    items: List<CallLogItemUi>,
    isLoading: Boolean,
    error: String?,
    selectedId: CallId?,
    onSelect: (CallId) -> Unit,
    onMessage: ((CallLogItemUi) -> Unit)?,
    onRetry: () -> Unit,
    onNotice: (String) -> Unit,
    showKeypadTab: Boolean,
    modifier: Modifier = Modifier,
) {
    // The dial pad is an optional surface (showKeypadTab): without it the Calls destination is the
    // recent-call log with no tab row. When enabled it becomes a Tab ("Recent"/"Keypad"), never a modal.
    var tab by rememberSaveable { mutableStateOf(CallsTab.RECENT) }
    Column(modifier.fillMaxSize()) {
        if (showKeypadTab) {
            // selectedTabIndex is the enum ordinal, so the order of the two Tab calls below must
            // match the declaration order of CallsTab, or the wrong tab is highlighted.
            TabRow(selectedTabIndex = tab.ordinal) {
                Tab(selected = tab == CallsTab.RECENT, onClick = { tab = CallsTab.RECENT },
                    text = { Text(Strings.recent_calls) }, icon = { AppIcon.Calls() })
                Tab(selected = tab == CallsTab.KEYPAD, onClick = { tab = CallsTab.KEYPAD },
                    text = { Text(Strings.keypad) }, icon = { AppIcon.Dialer() })
            }
        }
        // weight(1f) gives the content the height left under the tab row, or the whole column when
        // no tab row is drawn.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // The keypad shows only when the tab row is enabled and the tab is not RECENT. If
            // showKeypadTab becomes false while KEYPAD is saved, the list shows but tab is not
            // reset, so enabling the tab row again returns to the keypad.
            if (showKeypadTab && tab != CallsTab.RECENT) KeypadCallPanel(onNotice) else CallsListContent(
                items, isLoading, error, selectedId, onSelect, onMessage, onRetry, onNotice,
            )
        }
    }
}

/** The dial pad: call by typed number. Saatva calls and messages resolve the number through
 * `DiscoveryContactLookup` and act on the dial decision; a mobile call hands the raw number to the
 * platform dialer. */
@Composable
public fun KeypadCallPanel(onNotice: (String) -> Unit, modifier: Modifier = Modifier) {
    // rememberSaveable keeps the typed number across configuration changes. busy uses plain
    // remember, so it starts false again whenever the state is recreated.
    var number by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    val launcher = LocalCallLauncher.current
    // The as? cast leaves lookup null when the provided lookup is not a DiscoveryContactLookup,
    // and every routeDial call then only posts a notice.
    val lookup = LocalContactLookup.current as? DiscoveryContactLookup
    val openConversation = LocalOpenConversation.current
    val scope = rememberCoroutineScope()
    DialPad(
        number = number,
        onNumberChange = { number = it },
        busy = busy,
        onCall = { mode ->
            when (mode) {
                // When launchResultMessage returns null, nothing is shown; any text it returns
                // goes to onNotice.
                CallMode.MOBILE -> // Raw number to the platform dialer — never resolved, never an app call.
                    launchResultMessage(launcher.startMobileCall(number))?.let(onNotice)

                // The audio, video and message actions differ only in the DialIntent they pass;
                // each passes a lambda that writes this composable's busy state.
                CallMode.SAATVA_AUDIO ->
                    routeDial(lookup, onNotice, scope, { busy = it }, launcher, openConversation, number, DialIntent.APP_AUDIO)

                CallMode.SAATVA_VIDEO ->
                    routeDial(lookup, onNotice, scope, { busy = it }, launcher, openConversation, number, DialIntent.APP_VIDEO)

                else -> Unit
            }
        },
        onMessage = { routeDial(lookup, onNotice, scope, { busy = it }, launcher, openConversation, number, DialIntent.MESSAGE) },
        modifier = modifier.fillMaxSize(),
    )
}

/** Resolves the dialed number and acts on the decision, keeping the pad busy meanwhile. */
private fun routeDial(
    lookup: DiscoveryContactLookup?,
    onNotice: (String) -> Unit,
    scope: CoroutineScope,
    setBusy: (Boolean) -> Unit,
    launcher: CallLauncher,
    openConversation: ((ConversationId) -> Unit)?,
    number: String,
    intent: DialIntent,
) {
    // With no discovery lookup there is nothing to resolve, so the function returns before busy is
    // set and no coroutine starts.
    if (lookup == null) {
        onNotice(Strings.add_contact_unavailable); return
    }
    // Busy is raised before launching, so the pad reflects the pending lookup immediately.
    setBusy(true)
    // The scope comes from rememberCoroutineScope, so the job is cancelled when KeypadCallPanel
    // leaves composition; the finally block still runs on cancellation.
    scope.launch {
        try {
            // The decision depends on the resolved lookup result, the intent and
            // launcher.supportsMobileNetwork. The number is the value passed in when the button
            // was pressed, so later typing does not affect a running lookup.
            val decision = decideDial(lookup.resolve(number), intent, launcher.supportsMobileNetwork)
            when (decision) {
                is DialDecision.AppCall ->
                    launchResultMessage(launcher.startAppCall(decision.target, decision.video))?.let(onNotice)
                is DialDecision.OpenChat -> if (openConversation != null) {
                    // When a conversation opener is provided, OpenChat navigates to the
                    // conversation; otherwise only a notice is posted.
                    openConversation(decision.conversation)
                } else {
                    onNotice(Strings.add_contact_done)
                }

                is DialDecision.Notice -> onNotice(decision.text)
                else -> {}
            }
        } finally {
            // finally clears busy on every outcome, including an exception thrown by resolve or by
            // a launch, so the pad does not stay busy.
            setBusy(false)
        }
    }
}

/**
 * Shows the call log for CallsHome, switching to the loading, error or empty state only while
 * there are no items. It also opens the call-back chooser for whichever row had its call-back
 * pressed.
 */
@Composable
public fun CallsListContent(
    items: List<CallLogItemUi>,
    isLoading: Boolean,
    error: String?,
    selectedId: CallId?,
    onSelect: (CallId) -> Unit,
    onMessage: ((CallLogItemUi) -> Unit)?,
    onRetry: () -> Unit,
    onNotice: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // chooserFor holds the row whose chooser is open, and null means no sheet. Plain remember
    // drops it if the state is recreated.
    var chooserFor by remember { mutableStateOf<CallLogItemUi?>(null) }
    Box(modifier.fillMaxSize()) {
        // Order matters here: the loading and error states only replace an empty list, so a
        // refresh or failure after items have loaded keeps the items on screen.
        when {
            isLoading && items.isEmpty() -> LoadingState()
            error != null && items.isEmpty() -> ErrorState(error, onRetry)
            items.isEmpty() -> EmptyState(
                icon = AppIcon.Calls, title = Strings.no_calls,
                body = Strings.no_calls_body,
            )

            else -> LazyColumn(Modifier.fillMaxSize()) {
                // The emergency notice is the first lazy item, so it scrolls away with the list.
                item {
                    Text(
                        Strings.not_use_in_emergency, color = MaterialTheme.colorScheme.outline,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                }
                // Keying by the call id value lets rows keep their state when the list reorders;
                // duplicate ids in items make LazyColumn throw.
                items(items, key = { it.callId.value }) { item ->
                    CallLogRow(
                        item = item,
                        selected = item.callId == selectedId,
                        onSelect = onSelect,
                        onCallBack = { chooserFor = item },
                        onMessage = onMessage,
                    )
                }
            }
        }
    }
    // The sheet is composed outside the Box through the sheet presenter. It receives no phone
    // number, so MOBILE is always listed as unavailable from here.
    chooserFor?.let { item ->
        CallChooserSheet(
            target = CallTarget(item.title, item.participantUserIds),
            phoneNumber = null,
            onDismiss = { chooserFor = null },
            onNotice = onNotice,
        )
    }
}

/**
 * missed is checked first, so a missed call is labelled missed whatever its direction.
 */
public fun directionLabel(item: CallLogItemUi): String = when {
    item.missed -> Strings.missed_call
    item.direction == CallDirection.OUTGOING -> Strings.outgoing_call
    item.direction == CallDirection.INCOMING -> Strings.incoming_call
    else -> Strings.call_direction_unknown
}

/**
 * A group call gets " · " and the group label appended to its mode label; a one-to-one call gets
 * the mode label alone.
 */
public fun callLogModeLabel(item: CallLogItemUi): String =
    callModeLabel(item.mode) + if (item.isGroup) " · ${Strings.group_call}" else ""

/** One call-log entry: who, direction, outcome, duration. Call-back is the primary control. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun CallLogRow(
    item: CallLogItemUi,
    selected: Boolean,
    onSelect: (CallId) -> Unit,
    onCallBack: () -> Unit,
    onMessage: ((CallLogItemUi) -> Unit)?,
) {
    // Uses the same precedence as directionLabel, so the icon and the text always agree.
    val directionIcon = when {
        item.missed -> AppIcon.CallMissed
        item.direction == CallDirection.OUTGOING -> AppIcon.CallOutgoing
        item.direction == CallDirection.INCOMING -> AppIcon.CallIncoming
        else -> AppIcon.Calls
    }
    // Call-back always comes first and details last; the message action appears between them only
    // when onMessage is given.
    val actions = buildList {
        add(UiAction(Strings.call_back, icon = callModeIcon(item.mode), onClick = onCallBack))
        if (onMessage != null) {
            add(UiAction(Strings.message, icon = AppIcon.Chats, onClick = { onMessage(item) }))
        }
        // The details action and a plain tap on the row both report the call id through onSelect.
        add(UiAction(Strings.call_details, icon = AppIcon.Info, onClick = { onSelect(item.callId) }))
    }
    // The selected semantics flag exposes the highlighted row to accessibility services, alongside
    // the actions handed to ActionTarget.
    ActionTarget(
        actions = actions,
        onClick = { onSelect(item.callId) },
        modifier = Modifier.semantics { this.selected = selected },
    ) {
        ListItem(
            headlineContent = { Text(item.title) },
            supportingContent = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    directionIcon()
                    // Joins the mode, direction and duration labels with middle dots. The
                    // direction icon before it has no content description; the leading icon
                    // carries the direction label instead.
                    Text("${callLogModeLabel(item)} · ${directionLabel(item)} · ${item.durationLabel}")
                }
            },
            leadingContent = { AppIcon.Calls(contentDescription = directionLabel(item)) },
            trailingContent = {
                IconButton(onClick = onCallBack) {
                    // The trailing button shows the icon for the call's mode and opens the same
                    // chooser as the call-back action.
                    callModeIcon(item.mode)(contentDescription = Strings.call_back)
                }
            },
            colors = ListItemDefaults.colors(
                containerColor = if (selected) MaterialTheme.colorScheme.secondaryContainer
                else MaterialTheme.colorScheme.surface,
            ),
        )
    }
}

/** The call-back chooser: one row per method. Methods with no connection
 * (`CallMode.MOBILE` without a number) are rendered unavailable with the reason and are not
 * clickable. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun CallChooserSheet(
    target: CallTarget,
    phoneNumber: String?,
    onDismiss: () -> Unit,
    onNotice: (String) -> Unit,
) {
    val launcher = LocalCallLauncher.current
    val sheetPresenter = LocalSheetPresenter.current
    // The title replaces the {name} placeholder in the localized string with the target's display
    // name.
    sheetPresenter.Sheet(title = Strings.call_person.replace("{name}", target.displayName), onDismiss = onDismiss) {
        Column {
            // Every CallMode entry gets a row, in enum order, including modes that are
            // unavailable.
            CallMode.entries.forEach { mode ->
                val availability = when {
                    // MOBILE needs a number. With none, the row is marked unavailable without
                    // asking the launcher.
                    mode == CallMode.MOBILE && phoneNumber == null ->
                        CallAvailability.Unavailable(Strings.no_phone_number)

                    else -> launcher.availability(mode)
                }
                // reason is null for any availability other than Unavailable, and that null is
                // what makes the row clickable below.
                val reason = (availability as? CallAvailability.Unavailable)?.reason
                ListItem(
                    headlineContent = { Text(callModeLabel(mode)) },
                    supportingContent = { if (reason != null) Text(reason) else Text(callModeDescription(mode)) },
                    leadingContent = {
                        callModeIcon(mode)(
                            contentDescription = if (reason != null) {
                                "${callModeLabel(mode)}, unavailable"
                            } else {
                                callModeLabel(mode)
                            },
                        )
                    },
                    modifier = if (reason == null) {
                        // Only rows without a reason get a click handler; unavailable rows get a
                        // bare Modifier.
                        Modifier.clickable(role = Role.Button) {
                            // The phoneNumber!! here cannot fail, because a MOBILE row with a null
                            // number has a reason and so no handler. Every other mode starts an
                            // app call, with video set only for SAATVA_VIDEO.
                            val message = when (mode) {
                                // Not an app call: the raw number goes to the platform dialer.
                                CallMode.MOBILE -> launchResultMessage(launcher.startMobileCall(phoneNumber!!))

                                else -> launchResultMessage(launcher.startAppCall(target, mode == CallMode.SAATVA_VIDEO))
                            }
                            // A null message closes the sheet. Any other message goes to onNotice,
                            // and the sheet stays open so another method can be chosen.
                            if (message == null) {
                                onDismiss()
                            } else {
                                onNotice(message)
                            }
                        }
                    } else {
                        Modifier
                    },
                )
            }
        }
    }
}

/** Details of one recent call; keeps the call-back action. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun CallRecordDetails(
    call: Call,
    item: CallLogItemUi,
    onBack: (() -> Unit)?,
    onUnavailable: (String) -> Unit,
    notice: String?,
    onMessage: ((CallLogItemUi) -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // chooserOpen controls the chooser sheet drawn after the page; dismissing the sheet resets it.
    var chooserOpen by remember { mutableStateOf(false) }
    SaatvaPage(
        title = item.title,
        modifier = modifier,
        subtitle = callLogModeLabel(item),
        onBack = onBack,
    ) {
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // A notice, when present, is the first item and is drawn in the error colour.
            notice?.let {
                item {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(bottom = 8.dp),
                    )
                }
            }
            item { DetailRow(Strings.call_direction_label, directionLabel(item)) }
            item { DetailRow(Strings.call_duration, item.durationLabel) }
            item {
                DetailRow(
                    Strings.call_participants,
                    Strings.participantCount(item.participantUserIds.size),
                )
            }
            // Without quality metrics the summary is null, and the "none" label is shown instead.
            item { DetailRow(Strings.call_quality_label, call.qualitySummary?.label ?: Strings.call_quality_none) }
            item { Text(Strings.not_use_in_emergency, Modifier.padding(bottom = 12.dp)) }
            item {
                Button(
                    onClick = { chooserOpen = true },
                    modifier = Modifier.fillMaxWidth().semantics { contentDescription = Strings.call_back },
                ) { Text(Strings.call_back) }
            }
            // The message button is added only when a handler is given; onMessage defaults to
            // null.
            onMessage?.let { msg ->
                item {
                    OutlinedButton(
                        onClick = { msg(item) },
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(Strings.message_instead) }
                }
            }
        }
    }
    if (chooserOpen) {
        // Like the list's chooser, this one gets no phone number, and its notices go to
        // onUnavailable.
        CallChooserSheet(
            target = CallTarget(item.title, item.participantUserIds),
            phoneNumber = null,
            onDismiss = { chooserOpen = false },
            onNotice = onUnavailable,
        )
    }
}

/** Resolve a call-log person to their direct conversation through the contact list. Group calls
 * and people not among the contacts give null. */
public fun conversationForCall(
    item: CallLogItemUi,
    contacts: List<Contact>,
    conversations: List<Conversation>,
): ConversationId? {
    // A group call never maps to a direct conversation.
    if (item.isGroup) return null
    // The first contact whose user id is among the participants is used. Contacts without a user
    // id are skipped, and no match returns null.
    val person = contacts.firstOrNull { it.contactUserId != null && it.contactUserId in item.participantUserIds }
        ?: return null
    // ChatPresentation.conversationFor picks the contact's conversation, and its result is
    // returned unchanged.
    return ChatPresentation.conversationFor(person, conversations)
}

/** Draws the icon as a composable, as the call screens call it. */
@Composable
operator fun AppIcon.invoke(contentDescription: String? = null) = SaatvaIcon(this, contentDescription)

/** The call's connected time, or "not connected" when it never connected. */
val CallLogItemUi.durationLabel: String
    get() = durationMs?.let(UiFormat::duration) ?: Strings.not_connected

/** A short quality summary over the call's measured metrics. */
class CallQualitySummary(val label: String)

/**
 * The summary is null when the call's metadata has no quality metrics.
 */
val Call.qualitySummary: CallQualitySummary?
    get() = metadata.qualityMetrics?.let {
        /**
         * Latency and jitter are truncated to whole milliseconds, and loss is formatted to one
         * decimal in the default locale. For example, 42.7, 1.24 and 3.9 give "42 ms · 1.2% · 3
         * ms".
         */
        CallQualitySummary("${it.avgLatencyMs.toInt()} ms · ${"%.1f".format(it.packetLossPercent)}% · ${it.jitterMs.toInt()} ms")
    }

/** The call surface over the main window; nothing while there is no call. */
@Composable
fun AppCallSurface(
    state: CallUiState?,
    capabilities: CallCapabilities,
    onActionCallback: (CallAction) -> Unit,
    onDismiss: () -> Unit,
) {
    // Returns without composing anything when there is no call, so the call screen leaves
    // composition as soon as state becomes null.
    if (state == null) return
    CallScreen(state = state, capabilities = capabilities, onAction = onActionCallback, onClose = onDismiss)
}

/** One labelled value in a details list. */
@Composable
fun DetailRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        // The label takes the remaining width, which pushes the value to the end of the row.
        Text(label, Modifier.weight(1f), color = MaterialTheme.colorScheme.outline)
        Text(value)
    }
}
