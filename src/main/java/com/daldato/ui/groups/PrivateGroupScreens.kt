/*
 * Compose screens for private group chats: a sheet for starting a conversation, a two-step flow
 * that picks members and then names and creates a group, and an info screen for renaming, changing
 * the photo, managing members and leaving. The composables keep their state in remembered
 * MutableState holders and pass those holders into plain helpers such as loadInfo and perform,
 * which run PrivateGroupClient calls in a coroutine and write results back. Info-screen changes go
 * through one path: an action is stored in the confirmation state, a ConfirmDialog shows it, and
 * confirming hands it to perform, which sets busy, runs it and reloads the profile and photo on
 * success. Photo byte arrays are zero-filled before a newer array replaces them.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.shared.domain.GroupPerson
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupMember
import com.daldato.shared.domain.PrivateGroupProfile
import com.daldato.shared.domain.UserId
import com.daldato.ui.components.Avatar
import com.daldato.ui.components.ConfirmDialog
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.SaatvaButton
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.SaatvaTextField
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Platform file builders for the group screens, read from this CompositionLocal.
 * Null when no platform builders are provided.
 */
val LocalGroupFiles: ProvidableCompositionLocal<GroupPlatformFiles?> = staticCompositionLocalOf<GroupPlatformFiles?> { null }

/** Group picture when bytes and platform files are available; initials otherwise. */
@Composable
fun GroupAvatar(
    name: String,
    bytes: ByteArray?,
    size: Dp = 64.dp,
) {
    // Both the bytes and the platform builders are needed for a real picture; if either is null,
    // the accent initials avatar is drawn instead at the same size.
    val files = LocalGroupFiles.current
    if (bytes != null && files != null) files.Picture(bytes, Modifier.size(size))
    else Avatar(name = name, size = size, accent = true)
}

/**
 * Sheet for starting a new conversation: a new chat, a new group, or communities.
 * Picking an entry dismisses the sheet and runs the entry's action.
 */
@Composable
fun NewConversationSheet(
    onDismiss: () -> Unit,
    onChat: () -> Unit,
    onGroup: () -> Unit,
    onCommunities: () -> Unit,
) {
    val sheetPresenter = LocalSheetPresenter.current
    // Each row calls onDismiss before its own action, so the sheet is already asked to close when
    // the action runs.
    sheetPresenter.Sheet(
        title = Strings.new_chat,
        onDismiss = onDismiss,
        content = {
            listOf(
                Strings.new_chat to onChat,
                Strings.new_group to onGroup,
                Strings.communities to onCommunities,
            ).forEach { (label, action) ->
                ListItem(
                    headlineContent = { Text(label) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(role = Role.Button, onClick = { onDismiss(); action() })
                        .heightIn(min = 56.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
        },
    )
}

/**
 * Draws nothing when error is null; the retry button appears only when a retry callback is also
 * given.
 */
@Composable
private fun GroupError(error: String?, retry: (() -> Unit)? = null) {
    if (error != null) {
        Text(error, modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error)
        if (retry != null) TextButton(onClick = retry) { Text(Strings.retry) }
    }
}

/**
 * Member picker used by group creation; selection lives with the caller, and every tap is reported
 * through onToggle.
 */
@Composable
fun GroupMemberPicker(
    title: String,
    people: List<GroupPerson>,
    selected: Set<UserId>,
    busy: Boolean,
    error: String?,
    onToggle: (UserId) -> Unit,
    onBack: () -> Unit,
    onNext: () -> Unit,
    onRetry: () -> Unit,
    nextLabel: String? = Strings.next,
) {
    // The search text is saveable, so it survives configuration changes; the people list itself is
    // not held here.
    val query = rememberSaveable { mutableStateOf("") }

    // While busy the back arrow is removed (null), so the page can't be left in the middle of a
    // request.
    SaatvaPage(
        title = title,
        onBack = if (busy) null else onBack,
        trailingActions = {
            TextButton(
                onClick = onNext,
                enabled = selected.isNotEmpty() && !busy,
            ) {
                Text(nextLabel ?: "")
            }
        },
    ) {
        Column(
            modifier = Modifier.fillMaxSize().widthIn(max = 800.dp).align(Alignment.CenterHorizontally),
        ) {
            if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                label = { Text(Strings.search) },
                singleLine = true,
            )
            // Chips list the selected people in the order of people; a selected id with no entry
            // in people gets no chip, and tapping a chip toggles that person off.
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                items(people.filter { it.user in selected }) { person ->
                    AssistChip(onClick = { onToggle(person.user) }, label = { Text(person.name) })
                }
            }
            GroupError(error, onRetry)
            // The empty message appears only when loading has finished without an error, so it
            // never shows next to the progress bar or an error text.
            if (people.isEmpty() && !busy && error == null) {
                Text(
                    GroupWords.noPeople,
                    modifier = Modifier.padding(16.dp),
                )
            }
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = 24.dp),
            ) {
                // LazyColumn keys must be unique, so user values must stay distinct after
                // lowercasing.
                items(people, key = { it.user.value.lowercase() }) { person ->
                    // Only people matching the search text by name are shown
                    val key = query.value.trim().lowercase()
                    // A blank or all-space query matches everyone.
                    val isMatch = key.isEmpty() || person.name.lowercase().contains(key)

                    if (isMatch) {
                        SelectablePersonRow(
                            person = person,
                            selected = person.user in selected,
                            enabled = !busy,
                            onToggle = { onToggle(person.user) },
                        )
                    }
                }
            }
        }
    }
}

// Two steps: members are picked first, then the group gets its name and photo and is created.
@Composable
fun PrivateGroupCreation(client: PrivateGroupClient?, onBack: () -> Unit, onCreated: (GroupCreationOutcome) -> Unit) {
    // The selection is kept as raw user value strings so rememberSaveable can store it; people and
    // the picked photo aren't saveable and return to empty and null after recreation.
    val scope = rememberCoroutineScope()
    val files = LocalGroupFiles.current
    var people by remember { mutableStateOf<List<GroupPerson>>(emptyList()) }
    var selected by rememberSaveable { mutableStateOf<List<String>>(emptyList()) }
    var details by rememberSaveable { mutableStateOf(false) }
    var name by rememberSaveable { mutableStateOf("") }
    var photo by remember { mutableStateOf<GroupPickedFile?>(null) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Does nothing without a client; otherwise clears the error, marks busy for the request and
    // stores either the people or a mapped error message.
    fun load() {
        if (client == null) return
        scope.launch {
            busy = true
            error = null
            client.people()
                .onSuccess { people = it }
                .onFailure { error = GroupWords.errorFor(it.message) }
            busy = false
        }
    }

    // Keyed on client, so a new client instance triggers a fresh load.
    LaunchedEffect(client) { load() }
    // Drops the picked photo reference when the creation flow leaves composition.
    DisposableEffect(Unit) { onDispose { photo = null } }
    // Rebuilt on each recomposition from the saved strings, so it always matches selected.
    val selectedUsers = selected.map { UserId(it) }.toSet()

    // Back presses are ignored while busy; on the details step they return to the picker,
    // otherwise they leave the flow.
    if (files != null) files.Back(true, { if (!busy) if (details) details = false else onBack() })
    // Until Next is pressed the picker stands in for the whole screen; Next opens the details step
    // and clears any error left from loading.
    if (!details) return GroupMemberPicker(
      Strings.new_group,
      people,
      selectedUsers,
      busy,
      error,
      { person -> selected = if (person.value in selected) selected - person.value else selected + person.value },
      onBack,
      { details = true; error = null },
      { load() },
    )
    // Example: "  Team  " trims to "Team" (4 characters) and passes; a name holding a tab fails
    // the control-character check even if its trimmed length is fine.
    val cleanName = name.trim()
    // The length and control-character checks run on the trimmed name and the raw name
    // respectively; the raw name is what create receives.
    val canCreate =
      cleanName.isNotEmpty() &&
        cleanName.length <= 120 &&
        name.none(Char::isISOControl) &&
        selectedUsers.isNotEmpty()

    // Back on this step returns to member picking and keeps the selection, name and photo.
    SaatvaPage(GroupWords.details, onBack = if (busy) null else ({ details = false })) {
        LazyColumn(
      modifier = Modifier.fillMaxSize().widthIn(max = 720.dp).align(Alignment.CenterHorizontally),
      contentPadding = PaddingValues(16.dp),
      verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
      item {
        // Without platform files, files is null and tapping the button opens no chooser.
        GroupPhotoPicker(photo) {
          // Photos over 300 * 1024 bytes (307,200) are rejected with an error, and the current
          // photo stays; a cancelled pick makes no callback, so nothing changes.
          files?.choose(true) { result ->
            result.onSuccess { picked -> if (picked.bytes.size <= 300 * 1024) photo = picked else error = GroupWords.invalidPhoto }
              .onFailure { error = GroupWords.invalidPhoto }
          }
        }
      }
      item {
        SaatvaTextField(
          value = name,
          onValueChange = { if (it.length <= 120) name = it },
          label = { Text(Strings.group_name) },
          modifier = Modifier.fillMaxWidth(),
          enabled = !busy,
        )
      }
      item { Text(Strings.members_title, fontWeight = FontWeight.Bold) }
      // The chosen members are taken from the loaded people; a selected id missing from people is
      // sent to create but not listed here.
      items(people.filter { it.user in selectedUsers }, key = { it.user.value }) { person ->
        MemberRow(person, busy)
      }
      item {
        GroupError(error)
        // With a null client the call is skipped, so busy only flips on and off; on success the
        // outcome goes to onCreated, on failure the message is mapped to a shown error.
        SaatvaButton(Strings.create_group, {
          scope.launch {
            busy = true
            error = null
            client?.create(name, selectedUsers, photo)
              ?.onSuccess(onCreated)
              ?.onFailure { error = GroupWords.errorFor(it.message) }
            busy = false
          }
        }, modifier = Modifier.fillMaxWidth(), enabled = canCreate && !busy, loading = busy)
      }
        }
    }
}

/**
 * Group info screen; its content switches between the info list and the add-members picker, with
 * sheets and a confirmation dialog drawn on top.
 */
@Composable
fun PrivateGroupInfo(
    client: PrivateGroupClient?,
    id: ConversationId,
    onBack: () -> Unit,
    onLeft: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val platform = LocalGroupFiles.current
    // Keyed on id, so another group starts with no profile and shows loading; the other holders
    // aren't keyed and keep their values.
    val profile = remember(id) { mutableStateOf<PrivateGroupProfile?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    val adding = rememberSaveable(init = AddingStateFactory)
    val people = remember { mutableStateOf(emptyList<GroupPerson>()) }
    val selected = rememberSaveable { mutableStateOf(emptyList<String>()) }
    val member = remember { mutableStateOf<PrivateGroupMember?>(null) }
    // A pending change: the title shown in the dialog, paired with the suspend action that
    // performs the change.
    val confirmation = remember { mutableStateOf<Pair<String, suspend () -> Result<Unit>>?>(null) }
    val editing = remember { mutableStateOf(false) }
    val newName = rememberSaveable(init = NewNameStateFactory)
    val photo = remember { mutableStateOf<ByteArray?>(null) }

    // Loads once, then reloads on every change the client reports. The collection restarts when
    // client or id changes.
    LaunchedEffect(client, id) {
        // Runs first for the initial load; without a client, changes is never collected and only
        // the unavailable error is set.
        loadInfo(client, id, error, profile, photo)
        client?.changes?.collect { loadInfo(client, id, error, profile, photo) }
    }

    // Wipes the photo bytes when the id changes or the screen leaves composition.
    DisposableEffect(id) { PhotoWipeOnDispose(photo) }

    val current = profile.value
    // Back is swallowed while busy, closes the add picker if it is open, and otherwise leaves the
    // screen.
    platform?.Back(true) {
        when {
            busy.value -> return@Back
            adding.value -> adding.value = false
            else -> onBack()
        }
    }

    // The picker is shown only once a profile exists, and it offers only people who aren't already
    // members.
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
                confirmation.value = Strings.add_members to { addMembers(client, id, selected) }
            },
            onAdd = { scope.launch { loadPeople(client, people) } },
            pickerTitle = Strings.add_members,
        )
    } else {
        // This page's back arrow calls onBack directly and isn't disabled while busy.
        SaatvaPage(
            title = Strings.group_info,
            onBack = onBack,
        ) {
            when {
                // The loading state shows only while there is neither a profile nor an error; if
                // loading failed before any profile arrived, the list shows only the error.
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

    // The member sheet needs both a chosen member and a client; dismissing it clears the choice.
    val selectedMember = member.value
    if (selectedMember != null && client != null) {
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
                    // The admin flag is flipped for this member, but only after confirmation; the
                    // sheet closes at once.
                    confirmation.value = selectedMember.name to {
                        client.admin(id, selectedMember.user, !selectedMember.admin)
                    }
                    member.value = null
                },
            )
            // The remove entry is hidden on the viewer's own row.
            if (selectedMember.user != current?.viewer) {
                ListItem(
                    headlineContent = { RemoveMemberLabel() },
                    modifier = Modifier.heightIn(min = 56.dp).clickable(
                        role = Role.Button,
                        onClick = RemoveMemberClick(member, client, id, selectedMember, confirmation),
                    ),
                )
            }
            Spacer(Modifier.height(24.dp))
        }
    }
    // The dialog stays as long as a change is pending; the change's title is also the confirm
    // button's label.
    val pending = confirmation.value
    if (pending != null) {
        val title = pending.first
        val action = pending.second
        // Confirming clears the pending change before perform runs it, so the dialog closes at
        // once; the done callback runs only if the action succeeds.
        ConfirmDialog(
            title = title,
            message = GroupWords.text("confirm", "Confirm this group change?"),
            confirmLabel = title,
            onConfirm = {
                confirmation.value = null
                perform(scope, busy, error, client, id, profile, photo, action, LeaveOrCancelClick(title, onLeft, adding, selected))
            },
            onDismiss = { confirmation.value = null },
        )
    }
    // Editing the name needs a client; the sheet can't be dismissed while a save is running.
    if (editing.value && client != null) {
        val presenter = LocalSheetPresenter.current
        presenter.Sheet(
            title = GroupWords.editName,
            onDismiss = { if (!busy.value) editing.value = false },
        ) {
            Column {
                OutlinedTextField(
                    value = newName.value,
                    onValueChange = NewNameChanged(newName),
                    label = { GroupNameLabel() },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                // Save is allowed only when the trimmed name has 1 to 120 characters and nothing
                // is running.
                TextButton(
                    onClick = SaveNameClick(scope, busy, error, client, id, profile, photo, newName, editing),
                    enabled = !busy.value && newName.value.trim().isNotEmpty() &&
                        newName.value.trim().length <= 120,
                ) { SaveButtonLabel() }
                TextButton(
                    onClick = CancelEditing(editing),
                    enabled = !busy.value,
                ) { CancelButtonLabel() }
            }
        }
    }
}

/**
 * Private overload for adding members to an existing group; the different parameter names
 * (onCancel, onConfirm, onAdd, pickerTitle) select it over the public picker.
 */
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
    // The top action label changes while busy, and back from this subpage cancels adding.
    TitledSubpage(
        title = title,
        onBack = onCancel,
        actionLabel = if (busy) Strings.stopping else Strings.add_members,
        onAction = onConfirm,
    ) { padding ->
        LazyColumn(contentPadding = padding, modifier = Modifier.fillMaxSize()) {
            item {
                SettingsHeading(pickerTitle)
                // The heading and the notices share one list item, so they scroll together above
                // the people rows.
                if (people.isEmpty()) {
                    InlineNotice(GroupWords.text("no_people", "No available people"))
                }
                error?.let { InlineNotice(it, GroupErrorTone.Error) }
            }
            // Unlike the creation picker, rows here are keyed on the raw user value and there is
            // no search filter.
            items(people, key = { it.user.value }) { person ->
                val chosen = person.user in selected
                // The row click and the checkbox both call onToggle, so either one flips the
                // selection.
                ItemRow(
                    title = person.name,
                    subtitle = null,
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

/** The group info list: photo, name, members, add person and leave. */
internal fun LazyListScope.groupInfoItems(
    current: PrivateGroupProfile?,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    scope: CoroutineScope,
    client: PrivateGroupClient?,
    id: ConversationId,
    profile: MutableState<PrivateGroupProfile?>,
    photo: MutableState<ByteArray?>,
    adding: MutableState<Boolean>,
    people: MutableState<List<GroupPerson>>,
    newName: MutableState<String>,
    editing: MutableState<Boolean>,
    platform: GroupPlatformFiles?,
    member: MutableState<PrivateGroupMember?>,
    confirmation: MutableState<Pair<String, suspend () -> Result<Unit>>?>,
) {
    // The error row always comes first; without a profile the list stops after it.
    item { GroupError(error.value) }
    if (current == null) return
    item {
        Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            GroupAvatar(name = current.name, bytes = photo.value, size = 96.dp)
        }
        // Photo and name controls are added only for profiles that can be managed.
        if (current.canManage) ChoosePhotoButtonItem(platform, busy, client, id, scope, error, profile, photo)(this)
    }
    item {
        Text(current.name, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = 16.dp))
        if (current.canManage) EditNameButtonItem(busy, current, newName, editing)(this)
    }
    // The member count comes from the profile, for example "Members (3)" for three members.
    item { SettingsHeading("${Strings.members_title} (${current.members.size})") }
    // The viewer's own row gets a you label and can't be tapped; other rows open the member sheet
    // only for managers and only while nothing is running.
    items(current.members, key = MemberUserValue) { person ->
        ListItem(
            headlineContent = { Text(if (person.user == current.viewer) "${person.name} (${Strings.you})" else person.name) },
            supportingContent = if (person.admin) ({ Text(GroupWords.admin) }) else null,
            modifier = Modifier.heightIn(min = 56.dp).clickable(
                enabled = current.canManage && person.user != current.viewer && !busy.value,
                role = Role.Button,
            ) { member.value = person },
        )
    }
    // Only managers get the add-person row.
    if (current.canManage) {
        item { AddPersonButtonItem(busy, scope, adding, client, people, error)(this) }
    }
    item {
        // Leaving also waits for confirmation; without a client the stored action returns a
        // failure, and perform shows that as the failed error.
        TextButton(
            onClick = {
                confirmation.value = Strings.leave_group to {
                    client?.leave(id) ?: Result.failure(IllegalStateException())
                }
            },
            enabled = !busy.value && current.joined,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
        ) { Text(Strings.leave_group, color = MaterialTheme.colorScheme.error) }
    }
}

@Composable
private fun PersonHeadline(member: PrivateGroupMember) {
    // The label names the action that tapping will do, based on the member's current admin flag.
    Text(if (member.admin) GroupWords.demote else GroupWords.promote)
}

@Composable
private fun RemoveMemberLabel() {
    Text(GroupWords.remove, color = MaterialTheme.colorScheme.error)
}

@Composable
private fun GroupNameLabel() {
    Text(GroupWords.name)
}

@Composable
private fun SaveButtonLabel() {
    Text(Strings.save)
}

@Composable
private fun CancelButtonLabel() {
    Text(Strings.cancel)
}

/**
 * Info tone uses the muted onSurfaceVariant color and Error tone uses the error color in
 * InlineNotice.
 */
private enum class GroupErrorTone { Info, Error }

/**
 * Page with one trailing text action; the content receives a fixed 24.dp bottom padding to apply
 * to its own list.
 */
@Composable
private fun TitledSubpage(
    title: String,
    onBack: () -> Unit,
    actionLabel: String,
    onAction: () -> Unit,
    content: @Composable (PaddingValues) -> Unit,
) {
    SaatvaPage(
        title = title,
        onBack = onBack,
        trailingActions = { TextButton(onClick = onAction) { Text(actionLabel) } },
    ) {
        content(PaddingValues(bottom = 24.dp))
    }
}

@Composable
private fun SettingsHeading(text: String) {
    Text(text, style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
}

@Composable
private fun InlineNotice(text: String, tone: GroupErrorTone = GroupErrorTone.Info) {
    Text(
        text,
        color = if (tone == GroupErrorTone.Error) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * Row with a leading icon and a trailing checkbox; the supporting line appears only for a non-null
 * subtitle.
 */
@Composable
private fun ItemRow(
    title: String,
    subtitle: String?,
    selected: Boolean,
    leadingIcon: ImageVector,
    leadingDescription: String,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = subtitle?.let { { Text(it) } },
        leadingContent = { Icon(leadingIcon, leadingDescription) },
        trailingContent = { Checkbox(checked = selected, onCheckedChange = { onClick() }) },
        modifier = modifier,
    )
}

/** One selectable person in the creation picker. */
@Composable
private fun SelectablePersonRow(person: GroupPerson, selected: Boolean, enabled: Boolean, onToggle: () -> Unit) {
    // Row and checkbox are both disabled while busy; the row uses the checkbox role for
    // accessibility.
    ListItem(
        headlineContent = { Text(person.name) },
        leadingContent = { Avatar(name = person.name, size = 40.dp) },
        trailingContent = { Checkbox(checked = selected, onCheckedChange = { onToggle() }, enabled = enabled) },
        modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp)
            .clickable(enabled = enabled, role = Role.Checkbox, onClick = onToggle),
    )
}

/** The photo slot of group creation: the picked photo, or the add-photo button. */
@Composable
private fun GroupPhotoPicker(photo: GroupPickedFile?, onPick: () -> Unit) {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        // Until a photo is picked, the avatar shows initials built from the generic name label.
        GroupAvatar(name = GroupWords.name, bytes = photo?.bytes, size = 96.dp)
        TextButton(onClick = onPick) { Text(if (photo == null) GroupWords.optionalPhoto else GroupWords.editPhoto) }
    }
}

/** One chosen member on the creation details step. */
@Composable
private fun MemberRow(person: GroupPerson, busy: Boolean) {
    // While a creation request runs, names are drawn in the outline color.
    ListItem(
        headlineContent = { Text(person.name) },
        leadingContent = { Avatar(name = person.name, size = 40.dp) },
        modifier = Modifier.heightIn(min = 56.dp),
        colors = if (busy) ListItemDefaults.colors(headlineColor = MaterialTheme.colorScheme.outline) else ListItemDefaults.colors(),
    )
}

/**
 * Thin setters and getters over MutableState, used by loadInfo and perform to read and write the
 * screen state.
 */
internal fun setError(state: MutableState<String?>, value: String?) {
    state.value = value
}

internal fun setProfile(state: MutableState<PrivateGroupProfile?>, value: PrivateGroupProfile?) {
    state.value = value
}

internal fun isBusy(state: MutableState<Boolean>): Boolean = state.value

internal fun setBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setReacting(state: MutableState<MessageId?>, value: MessageId?) {
    state.value = value
}

internal fun currentPhoto(state: MutableState<ByteArray?>): ByteArray? = state.value

/** Marks the group read, then leaves. */
internal fun goBack(scope: CoroutineScope, client: PrivateGroupClient, id: ConversationId, onBack: () -> Unit) {
    // onBack runs only after markRead returns inside the coroutine, so if the scope is cancelled
    // first the screen is never left.
    scope.launch {
        client.markRead(id)
        onBack()
    }
}

/**
 * Returns the removal as a deferred action; nothing is sent until the returned lambda is invoked,
 * for example by perform.
 */
internal fun removeMemberAction(
    client: PrivateGroupClient,
    id: ConversationId,
    person: PrivateGroupMember,
): suspend () -> Result<Unit> = { client.remove(id, person.user) }

/** Loads the people who can be added, then opens the add-members picker. */
internal class AddPersonClick(
    private val scope: CoroutineScope,
    private val adding: MutableState<Boolean>,
    private val client: PrivateGroupClient?,
    private val people: MutableState<List<GroupPerson>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The picker opens only after loadPeople returns, so it shows whatever people holds at
        // that point.
        scope.launch {
            error.value = null
            loadPeople(client, people)
            adding.value = true
        }
    }
}

/**
 * Reloads the group conversation's profile, files and, when its version changed, its photo. The
 * superseded photo bytes are zeroed before the reference is dropped.
 */
internal suspend fun loadConversation(
    client: PrivateGroupClient,
    id: ConversationId,
    groupState: MutableState<PrivateGroupProfile?>,
    photoVersionState: MutableState<String?>,
    photoState: MutableState<ByteArray?>,
    filesState: MutableState<Map<MessageId, String>>,
) {
    // A failed profile load skips the photo check and leaves the group state as it was, but files
    // are still loaded.
    client.profile(id).onSuccess { loaded ->
        groupState.value = loaded
        // The version is stored only after the bytes arrive; if fetching fails the old version
        // stays, so the next reload tries again.
        if (loaded.photoVersion != photoVersionState.value) {
            client.photoBytes(id).onSuccess {
                photoState.value?.fill(0)
                photoState.value = it
                photoVersionState.value = loaded.photoVersion
            }
        }
    }
    client.files(id).onSuccess { filesState.value = it }
}

private fun readPhoto(photoState: MutableState<ByteArray?>): ByteArray? = photoState.value

private fun writePhoto(photoState: MutableState<ByteArray?>, value: ByteArray?) {
    photoState.value = value
}

@Suppress("FunctionName")
suspend fun loadInfo(
    client: PrivateGroupClient?,
    id: ConversationId,
    errorState: MutableState<String?>,
    profileState: MutableState<PrivateGroupProfile?>,
    photoState: MutableState<ByteArray?>,
) {
    // Without a client only the unavailable error is set, and nothing is loaded.
    if (client == null) {
        setError(errorState, GroupWords.unavailable)
        return
    }
    val loadedProfile = client.profile(id)
    loadedProfile.onSuccess { setProfile(profileState, it) }
    // A profile failure still lets the photo load go ahead; this function sets errors but never
    // clears them, which callers such as perform do.
    if (loadedProfile.isFailure) setError(errorState, GroupWords.failed)
    val loadedPhoto = client.photoBytes(id)
    loadedPhoto.onSuccess {
        val old = readPhoto(photoState)
        if (old != null) old.fill(0) // scrub the superseded photo buffer
        writePhoto(photoState, it)
    }
}

/**
 * Runs one group change at a time: a second call while busy returns at once, before anything is
 * launched.
 */
@Suppress("LongParameterList")
fun perform(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    client: PrivateGroupClient?,
    id: ConversationId,
    profileState: MutableState<PrivateGroupProfile?>,
    photoState: MutableState<ByteArray?>,
    action: suspend () -> Result<Unit>,
    done: () -> Unit = {},
) {
    if (isBusy(busyState)) return
    // Busy is set and the error cleared synchronously, so the UI disables its controls before the
    // coroutine starts.
    setBusy(busyState, true)
    setError(errorState, null)
    scope.launch {
        val result = action()
        // On success done runs before the reload; for example a confirmed leave calls done and
        // then refreshes the profile and photo.
        if (result.isSuccess) {
            done()
            loadInfo(client, id, errorState, profileState, photoState)
        }
        if (result.isFailure) setError(errorState, GroupWords.failed)
        // Busy is cleared only after any reload, so controls stay disabled until fresh data has
        // been written.
        setBusy(busyState, false)
    }
}
