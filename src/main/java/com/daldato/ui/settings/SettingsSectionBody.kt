/*
 * Builds the rows of each settings section for a lazy list, plus the helpers those rows use to
 * save preferences and run encrypted backups. settingsSectionBody adds the notice and error rows
 * first, then picks rows by section. When a service such as device linking, the backup client or
 * low-data calls is absent, it falls back to UnavailableRow items that report through
 * onUnavailable. persistPreference and reconcileDiscoveryPreference wrap one-shot update objects
 * and pass the saving flag and the saved preferences on to caller callbacks. BackupCard keeps its
 * state per client and sends every button through runBackup, which drops taps while busy and
 * re-reads the status afterwards.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import com.daldato.shared.domain.BackupStatus as BackupState
import com.daldato.shared.domain.Contact
import com.daldato.ui.calls.AppCalls
import com.daldato.ui.components.SectionHeader
import com.daldato.ui.contacts.DiscoveryPreferenceSync
import com.daldato.ui.format.UiFormat
import com.daldato.ui.groups.UnavailableRow
import com.daldato.ui.icons.AppIcon
import com.daldato.ui.legal.LegalDocument
import com.daldato.ui.legal.LegalLinkRow
import com.daldato.ui.localization.AppLanguage
import com.daldato.ui.localization.Strings
import com.daldato.ui.onboarding.LocalBuildInfo
import com.daldato.ui.onboarding.OnboardingBinding
import com.daldato.ui.theme.ThemeMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/**
 * The rows of one settings section: the notice and any load error first, then the section's own
 * rows (the outline of SettingsSectionContentItems).
 */
internal fun LazyListScope.settingsSectionBody(
    section: SettingsSection,
    data: SettingsData,
    notice: String?,
    backups: BackupClient?,
    calls: AppCalls?,
    onUnavailable: (String) -> Unit,
    onUnblock: (Contact) -> Unit,
) {
    // The notice, when given, is always the first row, above the error row and the section's own
    // rows.
    if (notice != null) item { SettingsSectionNotice(notice) }
    // The error row is added in front of the section's rows, not in place of them, so a section
    // that failed to load still draws whatever data it holds.
    data.error?.let { error -> item { Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) } }
    // Each branch only adds items to the surrounding list; no branch returns early, so the notice
    // and error rows above are kept for every section.
    when (section) {
        SettingsSection.ACCOUNT -> {
            item { AccountStatusRow() }
            item { ProfileNameUnavailable(onUnavailable) }
            item { DiscoverabilityPreference(onUnavailable) }
        }
        SettingsSection.PRIVACY -> {
            item { LastSeenPreferences(onUnavailable) }
            item {
                PersistedPreference(
                    Strings.privacy_read_receipts,
                    read = { it.readReceipts },
                    change = { prefs, value -> prefs.copy(readReceipts = value) },
                    onFailure = onUnavailable,
                )
            }
            item { SettingsSectionDisappearing(onUnavailable) }
            item { SettingsSectionPrivacyGroups(onUnavailable) }
            item { SectionHeader(Strings.privacy_blocked) }
            // An empty blocked list gets one placeholder row, so the header is never left alone
            // with nothing under it.
            if (data.blocked.isEmpty()) {
                item { ListItem(headlineContent = { Text(Strings.no_blocked_contacts) }) }
            } else {
                // Keyed by contactId value, so unblocking one contact keeps the other rows' state;
                // lazy list keys must be unique, so two entries with the same id value would fail.
                items(data.blocked, key = { it.contactId.value }) { contact ->
                    ListItem(
                        headlineContent = { Text(contact.displayName) },
                        trailingContent = { TextButton(onClick = { onUnblock(contact) }) { Text(Strings.unblock) } },
                    )
                }
            }
        }
        SettingsSection.SECURITY -> {
            item { UnavailableRow(AppIcon.Lock, Strings.privacy_two_step_verification, Strings.privacy_store_unavailable, onUnavailable) }
            item { UnavailableRow(AppIcon.Security, Strings.privacy_fingerprint_lock, Strings.privacy_store_unavailable, onUnavailable) }
        }
        SettingsSection.DEVICES -> {
            // With no devices a single placeholder row stands in, and the linking row below is
            // still added.
            if (data.devices.isEmpty()) {
                item { ListItem(headlineContent = { Text(Strings.not_available_right_now) }) }
            } else {
                items(data.devices, key = { it.deviceId.value }) { device -> DeviceRow(device, onUnavailable) }
            }
            item {
                // The composition local is read inside the item, because .current needs a
                // composable context and the list builder is not one; null means no linking is
                // provided, and the unavailable row is shown.
                val linking = LocalDeviceLinking.current
                if (linking != null) DeviceLinkingContent(linking)
                else UnavailableRow(AppIcon.Link, Strings.link_new_device, Strings.not_available_right_now, onUnavailable)
            }
        }
        SettingsSection.BACKUP -> {
            // A live client gets the interactive card; without one, only the status carried in
            // data.backups is shown, with a back-up row that reports unavailable.
            if (backups != null) {
                item { BackupCard(backups) }
            } else {
                item { BackupStatus(data.backups) }
                item { UnavailableRow(AppIcon.Backup, Strings.back_up_now, Strings.backup_action_unavailable, onUnavailable) }
            }
        }
        SettingsSection.NOTIFICATIONS -> {
            item {
                PersistedPreference(
                    Strings.notifications_label,
                    read = { it.settings.notificationsEnabled },
                    change = { prefs, value -> prefs.copy(settings = prefs.settings.copy(notificationsEnabled = value)) },
                    onFailure = onUnavailable,
                )
            }
            item {
                PersistedPreference(
                    Strings.notification_channel_calls,
                    read = { it.settings.callNotificationsEnabled },
                    change = { prefs, value -> prefs.copy(settings = prefs.settings.copy(callNotificationsEnabled = value)) },
                    onFailure = onUnavailable,
                )
            }
        }
        SettingsSection.CHATS -> {
            item { UnavailableRow(AppIcon.Chats, Strings.chat_settings, Strings.chat_settings_unavailable, onUnavailable) }
        }
        SettingsSection.CALLS -> {
            // lowData is copied into a local so the null check below can smart-cast it; the live
            // item needs both calls and lowData to be non-null.
            val low = calls?.lowData
            if (calls != null && low != null) item { LowDataCallsItem(low, calls) } else item { LowDataCallsUnavailable(onUnavailable) }
            item { TranscriptionLanguageUnavailable(onUnavailable) }
        }
        SettingsSection.DATA_STORAGE -> {
            item { StorageUsageUnavailable(onUnavailable) }
            item {
                PersistedPreference(
                    Strings.auto_download_media,
                    read = { it.settings.mediaAutoDownload },
                    change = { prefs, value -> prefs.copy(settings = prefs.settings.copy(mediaAutoDownload = value)) },
                    onFailure = onUnavailable,
                )
            }
        }
        // One row for each ThemeMode entry, keyed by the enum name, which is unique by
        // construction.
        SettingsSection.APPEARANCE -> items(ThemeMode.entries.toList(), key = { it.name }) { ThemeRow(it, onUnavailable) }
        SettingsSection.LANGUAGE -> {
            item { Text(Strings.language_note, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(16.dp)) }
            items(AppLanguage.entries.toList(), key = { it.name }) { LanguageRow(it, onUnavailable) }
        }
        SettingsSection.ACCESSIBILITY -> item { ReduceMotionRow(onUnavailable) }
        SettingsSection.SMART_FEATURES -> {
            item { ListItem(headlineContent = { Text(Strings.smart_features_mode) }, supportingContent = { Text(cognitiveModeLabel(data.cognitiveMode)) }) }
            item { Text(Strings.smart_features_core_note, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(16.dp)) }
        }
        SettingsSection.VAYA -> item { ListItem(headlineContent = { Text(Strings.vaya_settings) }, supportingContent = { Text(Strings.vaya_tagline) }) }
        SettingsSection.PAYMENTS -> item {
            ListItem(headlineContent = { Text(Strings.payments_coming_soon) }, supportingContent = { Text(Strings.payments_coming_soon_note) })
        }
        SettingsSection.HELP -> {
            item { UnavailableRow(AppIcon.Help, Strings.help_center, Strings.help_unavailable, onUnavailable) }
            // The mailto URI is built from the same SUPPORT_EMAIL that is shown as the row's text.
            item { LinkRow(AppIcon.Help, Strings.contact_support, SUPPORT_EMAIL, "mailto:$SUPPORT_EMAIL", onUnavailable) }
        }
        SettingsSection.ABOUT -> {
            item {
                ListItem(
                    headlineContent = { Text(Strings.app_version) },
                    supportingContent = { SelectionContainer { Text(LocalBuildInfo.current.versionName ?: "—") } },
                )
            }
            items(LegalDocument.entries.toList(), key = { it.name }) { document ->
                LegalLinkRow(document, onMessage = { it?.let(onUnavailable) })
            }
        }
    }
}

/**
 * Saves one changed preference through [AccountChoicePreferencesUpdate], reporting progress to
 * [setSaving] and the saved preferences to [setPrefs].
 */
internal suspend fun <T> persistPreference(
    binding: OnboardingBinding?,
    onFailure: (String) -> Unit,
    setSaving: (Boolean) -> Unit,
    change: (AccountSetupPreferences, T) -> AccountSetupPreferences,
    value: T,
    setPrefs: (AccountSetupPreferences) -> Unit,
) {
    // These are fresh state holders for this one call, not remembered ones; they exist only
    // because the update object takes MutableState. The caller hears about progress through
    // setSaving and setPrefs, not through these holders.
    val saving = mutableStateOf(false)
    val prefs = mutableStateOf<AccountSetupPreferences?>(null)
    // setSaving(true) comes before the update, and the finally block clears it even if the update
    // throws; any exception still propagates, and setPrefs is then skipped.
    setSaving(true)
    try {
        // The trailing () builds the update object and invokes it at once.
        AccountChoicePreferencesUpdate(binding, onFailure, saving, change, value, prefs)()
    } finally {
        setSaving(false)
    }
    // If the update leaves prefs null, setPrefs is not called and the caller keeps the preferences
    // it already had.
    prefs.value?.let(setPrefs)
}

/**
 * Applies the discoverability choice to the active session and saves it, through
 * [DiscoverabilityPreferenceUpdate].
 */
internal suspend fun reconcileDiscoveryPreference(
    binding: OnboardingBinding?,
    sync: DiscoveryPreferenceSync?,
    value: Boolean,
    onFailure: (String) -> Unit,
    setSaving: (Boolean) -> Unit,
    setPrefs: (AccountSetupPreferences) -> Unit,
) {
    val saving = mutableStateOf(false)
    val prefs = mutableStateOf<AccountSetupPreferences?>(null)
    // Same bridging as persistPreference: local holders for the update, with the saving flag
    // cleared in finally.
    setSaving(true)
    try {
        DiscoverabilityPreferenceUpdate(binding, sync, value, onFailure, saving, prefs)()
    } finally {
        setSaving(false)
    }
    prefs.value?.let(setPrefs)
}

/**
 * Runs one backup action at a time: a tap while [busy] is dropped, and the status is read again
 * after every action.
 */
internal fun runBackup(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    client: BackupClient,
    status: MutableState<BackupState>,
    action: suspend () -> Unit,
) {
    // The busy check and set run on the caller's thread before the launch, so a second tap in the
    // same frame finds busy already true and is dropped.
    if (busy.value) return
    busy.value = true
    scope.launch {
        try {
            action()
        } finally {
            // busy is cleared before the status read, so the buttons come back while the refresh
            // is still in flight.
            busy.value = false
            // The status is re-read after every action, including one that throws; a failed read
            // keeps the last known status.
            client.status().getOrNull()?.let { status.value = it }
        }
    }
}

/**
 * Maps a failure to its message. Only a BackupException with a known failure gets a specific text:
 * WRONG_CODE gives backup_wrong_code, while any other Throwable, such as an IOException, falls to
 * backup_failed.
 */
internal fun failureText(error: Throwable): String = when ((error as? BackupException)?.failure) {
    BackupFailure.WRONG_CODE -> Strings.backup_wrong_code
    BackupFailure.NO_BACKUP -> Strings.backup_none_found
    BackupFailure.NOT_EMPTY -> Strings.backup_restore_not_empty
    else -> Strings.backup_failed
}

/** Encrypted backup on the runtime's backup client: status, turn on with a code, back up, restore, turn off. */
@Composable
internal fun BackupCard(client: BackupClient) {
    val scope = rememberCoroutineScope()
    // Every piece of state is keyed on client, so a new client resets busy, status, message, the
    // issued code, the typed text and the restore form together.
    val busy = remember(client) { mutableStateOf(false) }
    // Until the first status read succeeds, the card assumes backup is off with no backup, so it
    // shows the turn-on button and "no backups".
    val status = remember(client) { mutableStateOf(BackupState(enabled = false, lastBackupAt = null)) }
    val message = remember(client) { mutableStateOf("") }
    val issuedCode = remember(client) { mutableStateOf<String?>(null) }
    val typed = remember(client) { mutableStateOf("") }
    val restoring = remember(client) { mutableStateOf(false) }
    // The first load runs once per client; if it fails, the default status above stays in place.
    LaunchedEffect(client) { client.status().getOrNull()?.let { status.value = it } }
    // run fixes scope, busy, client and status, so each button passes only its own action.
    val run: (suspend () -> Unit) -> Unit = { action -> runBackup(scope, busy, client, status, action) }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(Strings.backup_explainer, style = MaterialTheme.typography.bodyMedium)
        // lastBackupAt is epoch milliseconds; null shows the no-backups text.
        val last = status.value.lastBackupAt?.let { UiFormat.shortDateTime(Instant.fromEpochMilliseconds(it)) } ?: Strings.no_backups
        Text("${Strings.last_backup}: $last", style = MaterialTheme.typography.bodySmall)
        val code = issuedCode.value
        // A pending issued code wins over the enabled status, so the back-up and turn-off buttons
        // stay hidden while a new code is being confirmed.
        when {
            code != null -> {
                Text(Strings.backup_code_title, style = MaterialTheme.typography.titleSmall)
                Text(Strings.backup_code_body, style = MaterialTheme.typography.bodySmall)
                SelectionContainer { Text(code, style = MaterialTheme.typography.titleMedium) }
                OutlinedTextField(
                    value = typed.value,
                    onValueChange = { typed.value = it },
                    label = { Text(Strings.backup_code_confirm) },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                Button(onClick = {
                    run {
                        // The typed code is trimmed before confirm. On success the code and input
                        // are cleared, and the status refresh in runBackup brings in the enabled
                        // state.
                        client.confirm(typed.value.trim())
                            .onSuccess { issuedCode.value = null; typed.value = ""; message.value = Strings.backup_custom_code_set }
                            .onFailure { message.value = failureText(it) }
                    }
                }, enabled = !busy.value) { Text(Strings.backup_turn_on) }
            }
            status.value.enabled -> Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(onClick = {
                    run {
                        client.backUpNow()
                            .onSuccess { message.value = Strings.backed_up }
                            .onFailure { message.value = failureText(it) }
                    }
                }, enabled = !busy.value) { Text(Strings.back_up_now) }
                OutlinedButton(onClick = {
                    run {
                        client.turnOff()
                            .onSuccess { message.value = Strings.backup_turned_off }
                            .onFailure { message.value = failureText(it) }
                    }
                }, enabled = !busy.value) { Text(Strings.backup_turn_off) }
            }
            else -> Button(onClick = {
                run {
                    // A new code is stored and the input cleared, so the next recomposition
                    // switches to the confirmation branch.
                    client.generateCode()
                        .onSuccess { issuedCode.value = it; typed.value = "" }
                        .onFailure { message.value = failureText(it) }
                }
            }, enabled = !busy.value) { Text(Strings.backup_turn_on) }
        }
        // The restore form uses the same typed state as the confirmation field; opening either one
        // clears it first.
        if (restoring.value) {
            Text(Strings.backup_restore_body, style = MaterialTheme.typography.bodySmall)
            OutlinedTextField(
                value = typed.value,
                onValueChange = { typed.value = it },
                label = { Text(Strings.restore_backup_code_hint) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Restore is enabled only when nothing is running and the typed code has non-blank
                // text.
                Button(
                    onClick = RestoreClickAction(client, typed, restoring, message, scope, busy, status),
                    enabled = !busy.value && typed.value.isNotBlank(),
                ) { Text(Strings.restore_now) }
                TextButton(onClick = ResetFormAction(restoring, typed)) { Text(Strings.cancel) }
            }
        } else if (issuedCode.value == null) {
            TextButton(onClick = { restoring.value = true; typed.value = "" }, enabled = !busy.value) { Text(Strings.restore_backup) }
        }
        // The progress bar follows busy, which runBackup sets and clears.
        if (busy.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // An empty message means nothing to show; otherwise the last action's outcome stays until
        // the next action replaces it.
        if (message.value.isNotEmpty()) Text(message.value, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
    }
}
