package com.daldato.shared.services

import com.daldato.shared.domain.BackupStatus
import kotlin.text.decodeToString
import kotlin.text.toLongOrNull

/** Whether backups are on, and when the last one was recorded. */
internal suspend fun status(runtime: CommunicationRuntime, backups: CommunicationRuntimeBackups): BackupStatus =
    BackupStatus(
        enabled = backups.stored(backups.keyName) != null,
        lastBackupAt = backups.stored(backups.lastName)?.decodeToString()?.toLongOrNull(),
    )
