/*
 * Handles a restore click by passing a RestoreBackupAction, built from the same form state, to
 * runBackup along with the scope, busy flag, client and status.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.BackupClient
import com.daldato.shared.domain.BackupStatus
import kotlinx.coroutines.CoroutineScope

/** Starts the restore through the panel's shared run helper. */
internal class RestoreClickAction(
    private val client: BackupClient,
    private val typed: MutableState<String>,
    private val restoring: MutableState<Boolean>,
    private val message: MutableState<String>,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val status: MutableState<BackupStatus>,
) : () -> Unit {
    override fun invoke() {
        // A fresh RestoreBackupAction is built on each click, and it reads the passcode only when
        // runBackup invokes it.
        runBackup(
            scope,
            busy,
            client,
            status,
            RestoreBackupAction(client, typed, restoring, message),
        )
    }
}
