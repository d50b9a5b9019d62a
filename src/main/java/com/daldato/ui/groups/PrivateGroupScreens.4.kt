package com.daldato.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupMember
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The default is null, so the back handler and platform file features are skipped unless a
 * provider supplies them.
 */
val LocalGroupFiles: ProvidableCompositionLocal<GroupPlatformFiles?> = staticCompositionLocalOf {
    null
}

@Composable
fun PrivateGroupInfo(
    client: PrivateGroupClient?,
    id: ConversationId,
    onBack: () -> Unit,
    onLeft: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val platform = LocalGroupFiles.current
    // Keyed on id so that switching to another group drops the old profile and shows the loading
    // state again. The other states here are not keyed and carry over.
    val profile = remember(id) { mutableStateOf<PrivateGroupProfile?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val adding = rememberSaveable { mutableStateOf(false) }
    val people = remember { mutableStateOf(emptyList<GroupPerson>()) }
    // Held as raw strings rather than UserId so rememberSaveable can store the list. It is mapped
    // back to UserId wherever it is used.
    val selected = rememberSaveable { mutableStateOf(emptyList<String>()) }
    val member = remember { mutableStateOf<PrivateGroupMember?>(null) }
    val confirmation = remember { mutableStateOf<Pair<String, suspend () -> Result<Unit>>?>(null) }
    val editing = remember { mutableStateOf(false) }
    val newName = rememberSaveable { mutableStateOf("") }
    val photo = remember { mutableStateOf<ByteArray?>(null) }

    // Loads once, then reloads only for membership or settings changes of this conversation.
    // Changes for other ids are ignored. The collection restarts when client or id changes.
    LaunchedEffect(client, id) {
        loadPrivateGroupInfo(client, id, error, profile, photo)
        client?.changes?.collect { change ->
            if (
                change == ConversationChange.MembershipChanged(id) ||
                change == ConversationChange.SettingsChanged(id)
            ) {
                loadPrivateGroupInfo(client, id, error, profile, photo)
            }
        }
    }

    // Releases the photo bytes when the id changes or the screen leaves composition.
    DisposableEffect(id) {
        onDispose {
            photo.value = null
        }
    }

    val current = profile.value
    // While a change is running, back is swallowed. While the picker is open, back closes the
    // picker instead of leaving the page.
    platform?.Back(true) {
        when {
            busy.value -> return@Back
            adding.value -> adding.value = false
            else -> onBack()
        }
    }

    if (adding.value && current != null) {
        GroupMemberPicker(
            title = Strings.add_members,
            people = people.value.filter { candidate ->
                current.members.none { it.user == candidate.user }
            },
            selected = selected.value.map { UserId(it) }.toSet(),
            busy = busy.value,
            error = error.value,
            onToggle = { user ->
                val value = user.value
                selected.value = if (value in selected.value) {
                    selected.value - value
                } else {
                    selected.value + value
                }
            },
            onCancel = {
                adding.value = false
                selected.value = emptyList()
            },
            onConfirm = {
                confirmation.value = Strings.add_members to {
                    // runCatching turns a thrown exception into a failed Result. With a null
                    // client the call is skipped, and the Result still counts as success.
                    runCatching<Unit> {
                        client?.addPrivateGroupMembers(id, selected.value.map { UserId(it) })
                    }
                }
            },
            onAdd = {
                scope.launch {
                    // With no client the people list stays empty, and the picker shows its empty
                    // notice.
                    if (client != null) {
                        runCatching { client.groupPeople() }.onSuccess { people.value = it }
                    }
                }
            },
            pickerTitle = Strings.add_members,
        )
    } else {
        SaatvaPage(
            title = Strings.group_info,
            onBack = onBack,
        ) {
            when {
                // Loading shows only while neither a profile nor an error exists. A load error
                // with no profile still reaches the list, with current set to null.
                current == null && error.value == null -> {
                    LoadingState()
                }
                else -> {
                    LazyColumn(
                        contentPadding = PaddingValues(bottom = 24.dp),
                        modifier = Modifier.fillMaxSize()
                            .widthIn(max = 800.dp)
                            .align(Alignment.CenterHorizontally),
                    ) {
                        this.groupInfoItems(
                            current = current,
                            busy = busy,
                            error = error,
                            scope = scope,
                            client = client,
                            id = id,
                            profile = profile,
                            photo = photo,
                            adding = adding,
                            people = people,
                            newName = newName,
                            editing = editing,
                            platform = platform,
                            member = member,
                            confirmation = confirmation,
                        )
                    }
                }
            }
        }
    }

    // The member sheet and confirmation dialog are drawn after the page content, so they layer
    // over both the page and the picker.
    val selectedMember = member.value
    if (selectedMember != null) {
        val presenter = LocalSheetPresenter.current
        val title = selectedMember.name
        presenter.Sheet(
            title = title,
            onDismiss = { member.value = null },
        ) {
            Text(
                title,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(16.dp),
            )
            ListItem(
                headlineContent = { PersonHeadline(selectedMember) },
                modifier = Modifier.heightIn(min = 56.dp).clickable(role = Role.Button) {
                    // The confirmed action sets administrator to the opposite of the flag captured
                    // when the sheet opened. Clearing member closes the sheet, so the dialog is
                    // shown on its own.
                    confirmation.value = selectedMember.name to {
                        runCatching<Unit> {
                            client?.setPrivateGroupMemberAdministrator(
                                id,
                                selectedMember.user,
                                !selectedMember.isAdministrator,
                            )
                        }
                    }
                    member.value = null
                },
            )
            // Members have no remove option for the viewer's own entry.
            if (selectedMember.user != current?.viewer) {
                ListItem(
                    headlineContent = { RemoveMemberLabel() },
                    modifier = Modifier.heightIn(min = 56.dp).clickable(role = Role.Button) {
                        confirmation.value = Strings.remove_member_group to {
                            runCatching<Unit> {
                                client?.removePrivateGroupMember(id, selectedMember.user)
                            }
                        }
                        member.value = null
                    },
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    val pending = confirmation.value
    if (pending != null) {
        val title = pending.first
        val action = pending.second
        ConfirmDialog(
            title = title,
            message = GroupWords.text("confirm", "Confirm this group change?"),
            confirmLabel = title,
            onConfirm = {
                confirmation.value = null
                performPrivateGroupChange(
                    scope = scope,
                    busy = busy,
                    error = error,
                    client = client,
                    id = id,
                    profile = profile,
                    photo = photo,
                    action = action,
                    onDone = {
                        if (title == Strings.add_members) {
                            adding.value = false
                            selected.value = emptyList()
                        } else if (title == Strings.leave_group) {
                            onLeft()
                        }
                    },
                )
            },
            onDismiss = { confirmation.value = null },
        )
    }
    if (editing.value) {
        val presenter = LocalSheetPresenter.current
        presenter.Sheet(
            title = GroupWords.editName,
            onDismiss = { if (!busy.value) editing.value = false },
        ) {
            Column {
                OutlinedTextField(
                    value = newName.value,
                    onValueChange = { newName.value = it },
                    label = { GroupNameLabel() },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                TextButton(
                    onClick = {
                        val value = newName.value.trim()
                        performPrivateGroupChange(
                            scope = scope,
                            busy = busy,
                            error = error,
                            client = client,
                            id = id,
                            profile = profile,
                            photo = photo,
                            action = { runCatching<Unit> { client?.updatePrivateGroupProfile(id, value) } },
                            onDone = { editing.value = false },
                        )
                    },
                    enabled = !busy.value && newName.value.trim().isNotEmpty() &&
                        newName.value.trim().length <= 120,
                ) { SaveButtonLabel() }
                TextButton(
                    onClick = { editing.value = false },
                    enabled = !busy.value,
                ) { CancelButtonLabel() }
            }
        }
    }
}

@Composable
private fun GroupMemberPicker(
    title: String,
    people: List<GroupPerson>,
    selected: Set<UserId>,
    busy: Boolean,
    error: String?,
    onToggle: (UserId) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
    onAdd: () -> Unit,
    pickerTitle: String,
) {
    TitledSubpage(
        title = title,
        onBack = onCancel,
        actionLabel = if (busy) Strings.stopping else Strings.add_members,
        onAction = onConfirm,
    ) { padding ->
        LazyColumn(contentPadding = padding, modifier = Modifier.fillMaxSize()) {
            item {
                SettingsHeading(pickerTitle)
                if (people.isEmpty()) {
                    InlineNotice(GroupWords.text("no_people", "No available people"))
                }
                error?.let { InlineNotice(it, GroupErrorTone.Error) }
            }
            // Rows are keyed by user id, so the selection highlight follows a person when the
            // filtered list changes.
            items(people, key = { it.user.value }) { person ->
                val chosen = person.user in selected
                ItemRow(
                    title = person.name,
                    subtitle = person.subtitle,
                    selected = chosen,
                    leadingIcon = Icons.Default.Person,
                    leadingDescription = person.name,
                    modifier = Modifier.clickable { onToggle(person.user) },
                    onClick = { onToggle(person.user) },
                )
            }
        }
    }
}

/**
 * Does nothing when there is no client. On failure the last loaded profile stays shown, and the
 * error is set only if nothing has loaded yet. If the avatar fetch fails after the profile was
 * assigned, the new profile stays and the old photo is kept.
 */
private suspend fun loadPrivateGroupInfo(
    client: PrivateGroupClient?,
    id: ConversationId,
    error: MutableState<String?>,
    profile: MutableState<PrivateGroupProfile?>,
    photo: MutableState<ByteArray?>,
) {
    if (client == null) return
    runCatching {
        val loaded = client.privateGroupProfile(id)
        profile.value = loaded
        // The profile is published before the avatar bytes arrive, so the page can show the new
        // profile with the previous photo for a moment.
        photo.value = loaded.photo?.let { client.privateGroupAvatarBytes(it).bytes.value }
        error.value = null
    }.onFailure {
        if (profile.value == null) error.value = it.message
    }
}

/**
 * Keeps busy true through the action and the reload that follows. onDone runs only after a
 * successful action and reload. A failed action sets the error to its message and skips onDone.
 */
private fun performPrivateGroupChange(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    client: PrivateGroupClient?,
    id: ConversationId,
    profile: MutableState<PrivateGroupProfile?>,
    photo: MutableState<ByteArray?>,
    action: suspend () -> Result<Unit>,
    onDone: () -> Unit,
) {
    scope.launch {
        // Set before the action starts, so back presses and save buttons see the busy state for
        // the whole change.
        busy.value = true
        action()
            .onSuccess {
                error.value = null
                loadPrivateGroupInfo(client, id, error, profile, photo)
                onDone()
            }
            .onFailure { error.value = it.message }
        busy.value = false
    }
}
