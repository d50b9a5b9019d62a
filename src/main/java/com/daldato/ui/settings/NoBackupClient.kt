package com.daldato.ui.settings

import com.daldato.shared.domain.BackupClient

/** Default for the local backup client: none is provided. */
internal object NoBackupClient : () -> BackupClient? {
    /**
     * Always null, meaning no local client exists by default.
     */
    override fun invoke(): BackupClient? = null
}
