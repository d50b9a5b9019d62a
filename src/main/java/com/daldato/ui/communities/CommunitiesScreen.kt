/*
 * Shows the user's communities from a live CommunityClient and lets them create a community, open
 * one to see its subgroups, invite contacts, add groups as subgroups, accept an invite or ask to
 * join a subgroup. CommunitiesLive keeps its state in remembered MutableStates and chooses between
 * the list page, the detail page and the create or picker dialogs. Every mutating client call goes
 * through act, which shares one busy flag and one notice string with the whole screen. The screen
 * refreshes only from client.list, once at start and again on each emission of client.changes.
 * CommunitiesContent draws the same kind of list from ready-made rows and has no client.
 */
package com.daldato.ui.communities

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.AddCommunitySubgroup
import com.daldato.shared.domain.CommunityClient
import com.daldato.shared.domain.CommunityRank
import com.daldato.shared.domain.CommunityRecord
import com.daldato.shared.domain.CommunitySubgroup
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.UserId
import com.daldato.ui.components.EmptyState
import com.daldato.ui.components.MemberRole
import com.daldato.ui.components.LocalDialogPresenter
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.tabMovesFocus
import com.daldato.ui.contacts.LocalOpenConversation
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A static composition local defaulting to null, so every reader must handle the case where no
 * provider sets a client; changing a static local's provided value recomposes the whole subtree
 * beneath the provider.
 */
val LocalCommunityClient: ProvidableCompositionLocal<CommunityClient?> = staticCompositionLocalOf { null }
/**
 * Also defaults to null when nothing provides it; CommunitiesLive does not read this local and
 * takes its choices as a parameter instead.
 */
val LocalCommunityChoices: ProvidableCompositionLocal<CommunityChoices?> = staticCompositionLocalOf { null }

/**
 * Lists the user's communities; selecting one shows its subgroups, with dialogs
 * to create a community and to pick a contact or group for it.
 */
@Composable
fun CommunitiesLive(
    client: CommunityClient,
    choices: CommunityChoices?,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // These coroutines are cancelled when the composable leaves composition; act's finally block
    // still clears busy when that happens.
    val scope = rememberCoroutineScope()
    val open = LocalOpenConversation.current

    // Each successful load replaces the whole list; nothing is merged.
    val communities = remember { mutableStateOf(listOf<CommunityRecord>()) }
    // The selection is stored as an id rather than a record, so after every reload the record is
    // looked up again from the fresh list; if the id disappears, community becomes null and the
    // list page returns.
    val selectedId = remember { mutableStateOf<String?>(null) }
    // load and act set this on failure; no shown code clears it, and only the list page draws it.
    val notice = remember { mutableStateOf<String?>(null) }
    // One flag for every mutating action: all action buttons read it, and act refuses to start
    // while it is true.
    val busy = remember { mutableStateOf(false) }
    val creating = remember { mutableStateOf(false) }
    // "invite" or "subgroup": which picker dialog is open.
    val pickerFor = remember { mutableStateOf<String?>(null) }

    // Keyed on client, so a new client cancels this collector and starts again with a fresh load.
    // collect suspends for the life of the effect and reloads on each emission.
    LaunchedEffect(client) {
        suspend fun load() {
            val refreshed = client.list()
            refreshed.onSuccess { communities.value = it }
            // A failed reload keeps the previous list and only sets the notice.
            if (refreshed.isFailure) notice.value = Strings.community_failed
        }
        load()
        client.changes.collect { load() }
    }

    // me is null when choices is null; rank is then unknown, nothing is editable and the accept
    // row never shows.
    val me = choices?.self
    val community = communities.value.find { it.id == selectedId.value }

    // An open form or picker is drawn in place of the page, not over it.
    if (community == null && !creating.value) {
        SaatvaPage(Strings.communities, modifier, onBack = onBack) {
            Column(Modifier.fillMaxSize()) {
                Button(
                    onClick = { creating.value = true },
                    enabled = !busy.value,
                    modifier = Modifier.padding(16.dp),
                ) { Text(Strings.community_create) }
                // The bar stays visible while any act call is running.
                if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
                notice.value?.let { Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(horizontal = 16.dp)) }
                if (communities.value.isEmpty()) {
                    EmptyState(
                        icon = AppIcon.Group,
                        title = Strings.no_communities,
                        body = Strings.communities_hint,
                    )
                } else {
                    LazyColumn(Modifier.fillMaxSize()) {
                        // Compose requires unique keys in a lazy list, so two communities with the
                        // same id would throw.
                        itemsIndexed(communities.value, key = { _, c -> c.id }) { _, c ->
                            ListItem(
                                headlineContent = { Text(c.name) },
                                supportingContent = { Text(c.description ?: "") },
                                modifier = Modifier.clickable { selectedId.value = c.id },
                                trailingContent = {
                                    when {
                                        // The owner check comes before the rank check, so an owner
                                        // is never labelled admin. Every other row, including rows
                                        // where me is null or has no rank, gets the joined label.
                                        c.owner == me -> Text(Strings.community_owner)
                                        me != null && c.rank(me) == CommunityRank.ADMIN -> Text(Strings.community_admin)
                                        else -> Text(Strings.joined)
                                    }
                                },
                            )
                        }
                    }
                }
            }
        }
    } else if (community != null && pickerFor.value == null) {
        // Null when me is null or has no rank in this community.
        val rank = me?.let { community.rank(it) }
        val canEdit = rank == CommunityRank.OWNER || rank == CommunityRank.ADMIN

        // Ids of the groups we belong to, reloaded whenever the community changes.
        val myGroups = remember(community, me) { mutableStateOf(setOf<String>()) }
        LaunchedEffect(community.revision) {
            // The first element of each pair is a group id. Without choices the set is empty, so
            // no subgroup counts as joined and none can be opened.
            myGroups.value = choices?.groups()?.map { it.first }?.toSet() ?: emptySet()
        }

        SaatvaPage(community.name, modifier, onBack = { selectedId.value = null }) {
            LazyColumn(Modifier.fillMaxSize()) {
                // Only owners and admins see the invite and add-subgroup buttons.
                if (canEdit) {
                    item("actions") {
                        Row(Modifier.padding(horizontal = 16.dp), horizontalArrangement = Arrangement.End) {
                            Button(
                                onClick = { pickerFor.value = "invite" },
                                enabled = !busy.value,
                                modifier = Modifier.padding(end = 8.dp),
                            ) { Text(Strings.community_invite) }
                            Button(
                                onClick = { pickerFor.value = "subgroup" },
                                enabled = !busy.value,
                            ) { Text(Strings.community_create_subgroup) }
                        }
                    }
                }
                // An invited user without a rank joins here.
                if (rank == null && me != null && me.value in community.invited) {
                    item("accept") {
                        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(Strings.community_invited_you, Modifier.weight(1f))
                            // This page never sets a rank itself. The row goes away only after a
                            // reload brings back a record in which me has a rank.
                            Button(
                                onClick = { act(scope, busy, notice) { client.accept(community.id) } },
                                enabled = !busy.value,
                            ) { Text(Strings.community_accept) }
                        }
                    }
                }
                // Keyed by sub.group, so group ids must be unique within one community.
                itemsIndexed(
                    community.subgroups,
                    key = { _, sg -> sg.group },
                ) { _, sub ->
                    SubgroupRow(
                        sub = sub,
                        joined = sub.group in myGroups.value,
                        requested = community.requests.any { it.group == sub.group },
                        busy = busy.value,
                        onOpen = { open?.invoke(ConversationId(sub.group)) },
                        onRequest = {
                            act(scope, busy, notice) {
                                // The requested flag matches on group alone, so any request for
                                // this group in the record hides the request button.
                                client.requestJoin(community.id, sub.group)
                            }
                        },
                    )
                }
                // The item is always added, but it is empty for users with no rank.
                item("names") {
                    if (rank != null) {
                        Text(
                            text = community.subgroups.joinToString(", ") { it.name },
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    // name and description are remembered inside this branch, so closing the dialog discards them
    // and reopening it starts blank.
    if (creating.value) {
        val name = remember { mutableStateOf("") }
        val description = remember { mutableStateOf("") }

        // While creating with nothing selected, neither page is composed and only this dialog is
        // drawn.
        LocalDialogPresenter.current.Content(Strings.community_create, onDismiss = { creating.value = false }) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name.value, onValueChange = { name.value = it }, singleLine = true, label = { Text(Strings.community_name) })
                OutlinedTextField(value = description.value, onValueChange = { description.value = it }, label = { Text(Strings.community_description) }, modifier = Modifier.tabMovesFocus())
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(
                        enabled = !busy.value && name.value.isNotBlank(),
                        onClick = {
                            act(scope, busy, notice) {
                                // A blank description is sent as null: "   " becomes null and
                                // "Hikes" stays as it is. On success the new id is selected and
                                // the form closes. The detail page appears only once communities
                                // contains that id; until then the list page shows.
                                client.create(name.value, description.value.ifBlank { null }).onSuccess {
                                    selectedId.value = it.id
                                    creating.value = false
                                }
                            }
                        },
                    ) { Text(Strings.community_create) }
                    TextButton(onClick = { creating.value = false }) { Text("Cancel") }
                }
            }
        }
    }

    // The mode is "invite" or "subgroup". The dialog is composed only while a community is
    // selected.
    pickerFor.value?.let { mode ->
        if (community != null) {
            // null means the options are still loading. Both states are keyed on mode, so
            // switching mode resets options to loading and the public flag to true.
            val options = remember(mode) { mutableStateOf<List<Pair<String, String>>?>(null) }
            val isPublic = remember(mode) { mutableStateOf(true) }

            LaunchedEffect(mode) {
                options.value = choices?.let { c ->
                    if (mode == "invite") {
                        // Only contacts with no rank in the community are offered. UserId is
                        // unwrapped to its string, so both modes share one pair shape of id and
                        // label.
                        c.contacts()
                            .filter { community.rank(it.first) == null }
                            .map { it.first.value to it.second }
                    } else {
                        // Groups that are already subgroups are left out by comparing ids.
                        c.groups().filter { community.subgroups.none { sg -> sg.group == it.first } }
                    }
                }
            }

            LocalDialogPresenter.current.Content(
                if (mode == "invite") Strings.community_pick_contact else Strings.community_pick_group,
                onDismiss = { pickerFor.value = null },
            ) {
                // The height cap makes long option lists scroll inside the dialog instead of
                // growing it.
                Column(Modifier.padding(16.dp).heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The checkbox exists only in subgroup mode, and its value is read when a row
                    // is tapped.
                    if (mode == "subgroup") {
                        Row(verticalAlignment = Alignment.Top) {
                            Checkbox(checked = isPublic.value, onCheckedChange = { isPublic.value = it })
                            Text(Strings.community_public_flag, modifier = Modifier.padding(top = 12.dp))
                        }
                    }
                    // null shows progress, an empty list shows a message, and any other list shows
                    // rows.
                    when (val loaded = options.value) {
                        null -> LinearProgressIndicator(Modifier.fillMaxWidth())
                        else -> {
                            if (loaded.isEmpty()) {
                                Text(Strings.community_nothing_to_pick)
                            } else {
                                LazyColumn {
                                    // Keyed by id, so the ids in the options must be unique.
                                    itemsIndexed(loaded, key = { _, item -> item.first }) { _, item ->
                                        ListItem(
                                            headlineContent = { Text(item.second) },
                                            modifier = Modifier.clickable {
                                                // On success the picker closes. On failure it stays
                                                // open and only the notice is set.
                                                if (mode == "invite") {
                                                    act(scope, busy, notice) {
                                                        // The string id taken from the contact pair is
                                                        // wrapped back into a UserId.
                                                        client.invite(community.id, UserId(item.first))
                                                            .onSuccess { pickerFor.value = null }
                                                    }
                                                } else {
                                                    act(scope, busy, notice) {
                                                        client.addSubgroup(
                                                            community.id,
                                                            AddCommunitySubgroup(item.first, item.second, isPublic.value, false),
                                                        ).onSuccess { pickerFor.value = null }
                                                    }
                                                }
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Closes the picker without calling the client.
                    TextButton(onClick = { pickerFor.value = null }) { Text("Cancel") }
                }
            }
        }
    }
}

/**
 * Joined outranks requested in the membership label. The row is tappable only when joined. The
 * trailing slot holds an open button for joined groups, a request button for public groups not yet
 * requested, and nothing for unjoined private groups. The supporting text joins the visibility and
 * membership labels with a middle dot.
 */
@Composable
private fun SubgroupRow(
    sub: CommunitySubgroup,
    joined: Boolean,
    requested: Boolean,
    busy: Boolean,
    onOpen: () -> Unit,
    onRequest: () -> Unit,
) {
    ListItem(
        headlineContent = { Text(sub.name) },
        modifier = if (joined) Modifier.clickable(onClick = onOpen) else Modifier,
        supportingContent = {
            val visibility = if (sub.public) Strings.public_group else Strings.private_group
            val membership = when {
                joined -> Strings.joined
                requested -> Strings.community_requested
                else -> Strings.not_joined
            }
            Text("$visibility \u00b7 $membership")
        },
        trailingContent = {
            if (joined) {
                TextButton(onClick = onOpen) { Text(Strings.open_chat) }
            } else if (sub.public && !requested) {
                TextButton(
                    enabled = !busy,
                    onClick = onRequest,
                ) { Text(Strings.community_request_join) }
            }
        },
    )
}

/** Runs a mutating call with a progress flag, so a double-tap sends once. */
private fun act(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    notice: MutableState<String?>,
    block: suspend () -> Result<*>,
) {
    // busy is set synchronously, before launch, so a second tap that arrives before the coroutine
    // runs returns here and sends nothing.
    if (busy.value) return
    busy.value = true
    scope.launch {
        try {
            // A failed Result only sets the notice. An exception thrown by block is not caught
            // here; only the finally block runs.
            val outcome = block()
            if (outcome.isFailure) notice.value = Strings.community_failed
        } finally {
            // The finally block clears busy after success, failure, exception or cancellation
            // alike.
            busy.value = false
        }
    }
}

/** The community list without a live client: loading, error, empty or the given rows. */
@Composable
fun CommunitiesContent(
    communities: List<CommunityUi>,
    isLoading: Boolean,
    error: String?,
    onRetry: () -> Unit,
    onBack: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    SaatvaPage(Strings.communities, modifier, onBack = onBack) {
        // Branch order matters. Loading and error are shown only when there are no rows; for
        // example, isLoading with three rows still shows the three rows.
        when {
            isLoading && communities.isEmpty() -> LinearProgressIndicator(Modifier.fillMaxWidth())
            error != null && communities.isEmpty() -> Column(Modifier.padding(16.dp)) {
                Text(error, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = onRetry) { Text(Strings.retry) }
            }
            communities.isEmpty() -> EmptyState(
                icon = AppIcon.Group,
                title = Strings.no_communities,
                body = Strings.communities_hint,
            )
            else -> LazyColumn(Modifier.fillMaxSize()) {
                // These rows are keyed by id and, unlike the live list, cannot be clicked.
                itemsIndexed(communities, key = { _, c -> c.id }) { _, c ->
                    ListItem(
                        headlineContent = { Text(c.name) },
                        supportingContent = { Text(c.description ?: "") },
                        trailingContent = {
                            when (c.myRole) {
                                MemberRole.OWNER -> Text(Strings.community_owner)
                                MemberRole.ADMIN -> Text(Strings.community_admin)
                                // A null role shows no label, and any role other than owner or
                                // admin gets the joined label.
                                null -> Unit
                                else -> Text(Strings.joined)
                            }
                        },
                    )
                }
            }
        }
    }
}
