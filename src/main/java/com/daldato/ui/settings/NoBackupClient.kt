package com.daldato.ui.settings

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import com.daldato.shared.domain.BackupClient

/** Default for the local backup client: none is provided. */
internal object NoBackupClient : () -> BackupClient? {
    /**
     * Always null, meaning no local client exists by default.
     */
    override fun invoke(): BackupClient? = null
}

/** The runtime's backup client; null where none is running. */
val LocalBackupClient: ProvidableCompositionLocal<BackupClient?> = staticCompositionLocalOf(NoBackupClient)
