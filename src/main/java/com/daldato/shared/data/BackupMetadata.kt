package com.daldato.shared.data

import com.daldato.shared.domain.BackupId
import com.daldato.shared.domain.DeviceId
import kotlinx.datetime.Instant

/**
 * One stored backup as listed in settings; the encrypted payload itself stays in the blob store.
 */
data class BackupMetadata(
    val backupId: BackupId,
    val createdAt: Instant,
    val deviceId: DeviceId,
    val sizeBytes: Long,
    val version: Int,
)
