/*
 * Restores a backup with the typed passcode and writes the outcome into shared Compose state:
 * success ends restoring mode and clears the passcode, while failure keeps both and shows
 * failureText's message.
 */
package com.daldato.ui.settings

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.BackupClient
import com.daldato.ui.localization.Strings

/** Runs the actual restore call and turns a failure into the shared localized message. */
internal class RestoreBackupAction(
    private val client: BackupClient,
    private val typed: MutableState<String>,
    private val restoring: MutableState<Boolean>,
    private val message: MutableState<String>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Read once before the suspending call, so typing during the restore doesn't change this
        // attempt.
        val passcode = typed.value
        client.restore(passcode).onSuccess {
            restoring.value = false
            typed.value = ""
            message.value = Strings.backup_restored
        }.onFailure { failure -> message.value = failureText(failure) }
    }
}
