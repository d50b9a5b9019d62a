/*
 * Renders the backup settings panel: it shows the last backup time and offers back-up, new-code
 * and restore actions, plus dialogs for an issued code and for entering a restore code. Every
 * action passes through run, which ignores taps while busy, launches the work on the composition's
 * coroutine scope, and in finally clears busy and reloads status from the client. The loaded
 * status decides which buttons appear, and each action's result is turned into the message line,
 * with thrown failures mapped by failureText. The restoreCode text is shared by both dialogs and
 * is cleared whenever either dialog opens or closes.
 */
package com.daldato.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import com.daldato.shared.domain.BackupOutcome
import com.daldato.shared.domain.BackupStatus
import com.daldato.shared.domain.RestoreResult
import com.daldato.shared.domain.UploadResult
import com.daldato.ui.components.LocalDialogPresenter
import com.daldato.ui.format.UiFormat
import com.daldato.ui.localization.Strings
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant

/**
 * Supplies the [BackupClient] to the composables below its provider.
 */
val LocalBackupClient: ProvidableCompositionLocal<BackupClient> =
    staticCompositionLocalOf<BackupClient> { error("LocalBackupClient not provided") }

@Composable
fun BackupPanel(client: BackupClient) {
    // Coroutines launched on this scope are cancelled when the panel leaves the composition.
    val scope = rememberCoroutineScope()
    // Stays null until the first refresh finishes, and becomes null again if status() fails. While
    // it is null, only the explainer and the restore button are shown.
    var status by remember { mutableStateOf<BackupStatus?>(null) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    // A non-null value opens the code dialog below.
    var issuedCode by remember { mutableStateOf<String?>(null) } // shown in a dialog until dismissed
    // Both dialogs edit this one field, so each open or close path resets it to keep stale input
    // from carrying across.
    var restoreCode by remember { mutableStateOf("") }
    var showRestore by remember { mutableStateOf(false) }

    // status() returns a Result, and getOrNull turns any failure into a null status.
    suspend fun refresh() { status = client.status().getOrNull() }
    // Keyed on client, so the status is loaded again whenever a different client is passed in.
    LaunchedEffect(client) { refresh() }

    // Funnels every action so that only one runs at a time and the status is refreshed after each
    // one.
    fun run(block: suspend () -> Unit) {
        // busy is set synchronously before launch, so a second tap in the same frame returns here
        // even though the buttons also check !busy.
        if (busy) return
        busy = true
        scope.launch {
            // finally resets busy and reloads the status even when block throws.
            try { block() } finally { busy = false; refresh() }
        }
    }

    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(Strings.backup_explainer, style = MaterialTheme.typography.bodyMedium)

        val st = status
        // There are three layouts: enabled status shows the backup and new-code buttons, disabled
        // status shows a single button that issues a code, and null status shows neither.
        if (st != null && st.enabled) {
            val lastMillis = st.lastBackupAt
            // lastBackupAt is in epoch milliseconds. A null value shows no_backups instead of a
            // date.
            val last = lastMillis?.let { UiFormat.shortDateTime(Instant.fromEpochMilliseconds(it)) }
                ?: Strings.no_backups
            Text("${Strings.last_backup}: $last", style = MaterialTheme.typography.bodySmall)

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Button(
                    onClick = {
                        run {
                            // The when covers both UploadResult values. On OK the status is
                            // fetched again, and a lastOutcome of FAILED shows backup_failed
                            // instead of backed_up.
                            message = when (client.backupNow(force = true)) {
                                UploadResult.OK -> if (client.status().getOrNull()?.lastOutcome == BackupOutcome.FAILED) Strings.backup_failed else Strings.backed_up
                                UploadResult.DISABLED -> Strings.backup_unavailable
                            }
                        }
                    },
                    enabled = !busy,
                ) { Text(Strings.back_up_now) }

                OutlinedButton(
                    onClick = {
                        run {
                            message = runCatching {
                                // The existing code is read only to decide whether the result
                                // counts as a reissue.
                                val current = client.fetchIssuedCode().getOrNull()
                                val hadExisting = current != null
                                // keepExisting = false is passed here; a null result means nothing
                                // was issued and is shown as unavailable.
                                val code = client.issue(keepExisting = false)
                                // If no code is returned, the message says unavailable. If a code
                                // is returned and one existed before, it says reissued. Otherwise
                                // the message is cleared.
                                when {
                                    code == null -> Strings.backup_unavailable
                                    hadExisting -> Strings.backup_code_reissued
                                    else -> null
                                }
                            }.getOrElse { failureText(it) }
                        }
                    },
                    enabled = !busy,
                ) { Text(Strings.backup_code_generate_new) }
            }
        } else if (st != null) {
            // Status is known but backup is off. Issuing a code here opens the code dialog when
            // the result is non-null.
            Button(onClick = {
                run {
                    message = runCatching {
                        // A null result leaves the dialog closed.
                        issuedCode = client.issue()
                        restoreCode = ""
                        // Returning null clears any earlier message on success.
                        null
                    }.getOrElse { failureText(it) }
                }
            }, enabled = !busy) { Text(Strings.back_up_now) }
        }

        // Opens the restore dialog with an empty field.
        TextButton(onClick = { showRestore = true; restoreCode = "" }, enabled = !busy) {
            Text(Strings.restore_backup)
        }

        // Shown for the whole run of an action, from the tap until finally clears busy.
        if (busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())

        message?.let { Text(it, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall) }
    }

    // Shows the issued code until the dialog is dismissed.
    issuedCode?.let { code ->
        val presenter = LocalDialogPresenter.current
        // Stays open while issuedCode is non-null. Dismissing it clears both the code and the
        // shared text field.
        presenter.Content(
            title = Strings.backup_code_title,
            onDismiss = { issuedCode = null; restoreCode = "" },
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(Strings.backup_code_body)
                // Lets the user select and copy the displayed code.
                SelectionContainer { Text(code, style = MaterialTheme.typography.titleMedium) }
                OutlinedTextField(
                    value = restoreCode,
                    onValueChange = { restoreCode = it },
                    label = { Text(Strings.restore_backup_code_hint) },
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Button(
                        onClick = {
                            run {
                                // Surrounding whitespace is removed, and ifBlank passes null to
                                // set for blank text.
                                val typed = restoreCode.trim()
                                val next = client.set(typed.ifBlank { null })
                                issuedCode = null
                                restoreCode = ""
                                // A generated code clears the message, a null result shows
                                // disable_code_reenable, and any other code shows
                                // backup_custom_code_set.
                                message = when {
                                    next?.isGenerated == true -> null
                                    next == null -> Strings.disable_code_reenable
                                    else -> Strings.backup_custom_code_set
                                }
                            }
                        },
                        enabled = !busy && restoreCode.isNotBlank(),
                    ) { Text("Set custom code") }
                    // Unlike the set button, this one is not disabled while busy.
                    TextButton(onClick = { issuedCode = null; restoreCode = "" }) {
                        Text("Dismiss")
                    }
                }
            }
        }
    }

    // The restore flow sends the typed code to client.restore and reports the result.
    if (showRestore) {
        val presenter = LocalDialogPresenter.current
        presenter.Content(
            title = Strings.restore_backup,
            onDismiss = { showRestore = false; restoreCode = "" },
        ) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(Strings.backup_restore_body)
                OutlinedTextField(
                    value = restoreCode,
                    onValueChange = { restoreCode = it },
                    label = { Text(Strings.restore_backup_code_hint) },
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Button(
                        onClick = {
                            run {
                                // For example, " ab12 " is sent as "ab12".
                                val typed = restoreCode.trim()
                                message = runCatching {
                                    // The when covers all three RestoreResult values.
                                    when (client.restore(typed)) {
                                        RestoreResult.APPLIED -> Strings.backup_restored
                                        RestoreResult.ALREADY_RESTORED -> Strings.backup_already_restored
                                        RestoreResult.NOT_APPLIED -> Strings.backup_restore_not_empty
                                    }
                                }.getOrElse { failureText(it) }
                                // The dialog closes and the field clears after either a result or
                                // a caught failure, because runCatching has already absorbed any
                                // exception.
                                showRestore = false
                                restoreCode = ""
                            }
                        },
                        enabled = !busy && restoreCode.isNotBlank(),
                    ) { Text("Restore") }
                    TextButton(onClick = { showRestore = false; restoreCode = "" }) {
                        Text("Cancel")
                    }
                }
            }
        }
    }
}

/** Maps a backup failure to a user-facing message. */
private fun failureText(error: Throwable): String = when ((error as? BackupException)?.failure) {
    // A throwable that is not a BackupException, or one carrying a failure not listed here, falls
    // through to backup_failed. NOT_EMPTY shares its text with RestoreResult.NOT_APPLIED.
    BackupFailure.WRONG_CODE -> Strings.backup_wrong_code
    BackupFailure.NO_BACKUP -> Strings.backup_none_found
    BackupFailure.NOT_EMPTY -> Strings.backup_restore_not_empty
    else -> Strings.backup_failed
}
