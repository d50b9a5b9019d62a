package com.daldato.ui.contacts

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId
import com.daldato.ui.calls.CallLauncher
import com.daldato.ui.calls.CallTarget
import com.daldato.ui.calls.LocalCallLauncher
import com.daldato.ui.calls.launchResultMessage
import com.daldato.ui.components.ActionTarget
import com.daldato.ui.components.Avatar
import com.daldato.ui.components.ErrorState
import com.daldato.ui.components.LoadingState
import com.daldato.ui.components.LocalSheetPresenter
import com.daldato.ui.components.SaatvaPage
import com.daldato.ui.components.SearchField
import com.daldato.ui.components.UiAction
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.launch

private fun sectionTitle(section: ContactSection): String = when (section) {
    ContactSection.ON_DALDATO -> Strings.on_daldato
    ContactSection.PHONE -> Strings.phone_contacts
    ContactSection.BLOCKED -> Strings.blocked_label
}

/**
 * The contacts list: search, add, phone sync and the contacts in their sections, with message and
 * block actions per row.
 */
@Composable
fun ContactsListContent(
    contacts: List<Contact>,
    isLoading: Boolean,
    error: String?,
    searchQuery: String,
    onSearchChange: (String) -> Unit,
    selectedId: ContactId?,
    callbacks: ContactsCallbacks,
    modifier: Modifier = Modifier,
) {
    val lookup = LocalContactLookup.current
    val phone = LocalPhoneContactsAccess.current
    val status by phone.status.collectAsState()
    val scope = rememberCoroutineScope()
    var adding by remember { mutableStateOf(false) }
    Column(modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            SearchField(
                query = searchQuery,
                onQueryChange = onSearchChange,
                placeholder = Strings.search_contacts,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = {
                if (lookup == null) callbacks.onUnavailable(Strings.add_contact_unavailable) else adding = true
            }) { Text(Strings.add_contact) }
        }
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(syncStatusText(status), Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = { scope.launch { phone.requestSync() } }, enabled = syncActionEnabled(status)) {
                Text(Strings.sync_phone_contacts)
            }
        }
        when {
            isLoading && contacts.isEmpty() -> LoadingState()
            error != null && contacts.isEmpty() -> ErrorState(error, callbacks.onRetry)
            contacts.isEmpty() -> Column(Modifier.padding(24.dp)) {
                Text(Strings.no_contacts, style = MaterialTheme.typography.titleMedium)
                Text(Strings.no_contacts_body, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            else -> LazyColumn(Modifier.fillMaxSize()) {
                contactSections(contacts).forEach { (section, members) ->
                    if (members.isNotEmpty()) {
                        item(key = "section-${section.name}") {
                            Text(
                                sectionTitle(section),
                                style = MaterialTheme.typography.titleSmall,
                                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            )
                        }
                        items(members, key = { it.contactId.value }) { contact ->
                            ContactRow(contact, contact.contactId == selectedId, callbacks)
                        }
                    }
                }
            }
        }
    }
    if (adding) AddContactSheet(onDismiss = { adding = false })
}

@Composable
private fun ContactRow(contact: Contact, selected: Boolean, callbacks: ContactsCallbacks) {
    val actions = buildList {
        if (!contact.blocked && contact.isOnDaldaTo) add(UiAction(Strings.message, AppIcon.Chats) { callbacks.onMessage(contact) })
        add(UiAction(if (contact.blocked) Strings.unblock else Strings.block, AppIcon.Block) { callbacks.onToggleBlocked(contact) })
    }
    ActionTarget(actions = actions, onClick = { callbacks.onSelect(contact.contactId) }) {
        ListItem(
            headlineContent = { Text(contact.displayName) },
            leadingContent = { Avatar(name = contact.displayName, size = 40.dp) },
            modifier = if (selected) Modifier.background(MaterialTheme.colorScheme.secondaryContainer) else Modifier,
        )
    }
}

/** One contact: its primary actions, block toggle and report. */
@Composable
fun ContactDetailsContent(
    contact: Contact,
    canOpenChat: Boolean,
    onBack: (() -> Unit)?,
    callbacks: ContactsCallbacks,
    notice: String?,
    modifier: Modifier = Modifier,
) {
    val launcher = LocalCallLauncher.current
    val inviter = LocalContactInviter.current
    val reporter = LocalContactReporter.current
    val scope = rememberCoroutineScope()
    SaatvaPage(title = contact.displayName, modifier = modifier, onBack = onBack) {
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Avatar(name = contact.displayName, size = 72.dp)
            notice?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                contact.primaryActions().forEach { action ->
                    when (action) {
                        ContactPrimaryAction.MESSAGE ->
                            Button(onClick = ContactDetailsMessageAction(callbacks, contact), enabled = canOpenChat) { Text(Strings.message) }
                        ContactPrimaryAction.AUDIO ->
                            OutlinedButton(onClick = ContactDetailsCallAction(contact, launcher, callbacks)) { Text(Strings.contact_action_audio) }
                        ContactPrimaryAction.VIDEO ->
                            OutlinedButton(onClick = ContactDetailsCallFlaggedAction(contact, launcher, callbacks)) { Text(Strings.contact_action_video) }
                        ContactPrimaryAction.INVITE -> Button(onClick = {
                            if (inviter == null) callbacks.onUnavailable(Strings.invite_unavailable)
                            else scope.launch { callbacks.onUnavailable(contactRequestMessage(inviter.invite(contact), Strings.invite_sent)) }
                        }) { Text(Strings.invite) }
                    }
                }
            }
            TextButton(onClick = { callbacks.onToggleBlocked(contact) }) {
                Text(if (contact.blocked) Strings.unblock else Strings.block)
            }
            TextButton(onClick = {
                if (reporter == null) callbacks.onUnavailable(Strings.report_unavailable)
                else scope.launch { callbacks.onUnavailable(contactRequestMessage(reporter.report(contact), Strings.report_sent)) }
            }) { Text(Strings.report, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/** Starts an app call to the contact; a refusal is reported as unavailable. */
internal fun contactDetailsCall(contact: Contact, launcher: CallLauncher, callbacks: ContactsCallbacks, video: Boolean) {
    launchResultMessage(
        launcher.startAppCall(CallTarget(contact.displayName, listOfNotNull(contact.contactUserId)), video),
    )?.let(callbacks.onUnavailable)
}

/** Adds a contact by phone number or email through [LocalContactLookup]. */
@Composable
fun AddContactSheet(onDismiss: () -> Unit) {
    val lookup = LocalContactLookup.current
    val scope = rememberCoroutineScope()
    val identifier = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val result = remember { mutableStateOf("") }
    LocalSheetPresenter.current.Sheet(title = Strings.add_contact, onDismiss = onDismiss) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                value = getAddContactSheetIdentifier(identifier),
                onValueChange = AddContactSheetIdentifierChanged(identifier),
                label = { Text(Strings.add_contact_identifier) },
                singleLine = true,
                enabled = !busy.value,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = AddContactSheetSearchAction(lookup, scope, busy, identifier, result),
                    enabled = lookup != null && !busy.value && identifier.value.isNotBlank(),
                ) { Text(Strings.add_contact_find) }
                if (busy.value) CircularProgressIndicator()
            }
            if (result.value.isNotEmpty()) {
                Text(result.value, Modifier.semantics(properties = AddContactSheetLiveRegion))
            }
            TextButton(onClick = onDismiss) { Text(Strings.close) }
        }
    }
}

internal fun setAddContactSheetIdentifier(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun getAddContactSheetIdentifier(state: MutableState<String>): String = state.value

internal fun setAddContactSheetBusy(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

internal fun setAddContactSheetResult(state: MutableState<String>, value: String) {
    state.value = value
}
