package com.daldato.shared.services

import com.daldato.shared.data.FileEncryptedBackupBlobStore
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure
import java.io.File
import java.util.UUID

/** Restores from a recovery code alone: download the ciphertext, decrypt it into this device's state,
 *  then ask the runtime to reopen. */
internal suspend fun restore(runtime: CommunicationRuntime, backups: CommunicationRuntimeBackups, code: String) {
    val services = runtime.services ?: throw BackupException(BackupFailure.UNAVAILABLE)
    // A code that fails to parse is reported as WRONG_CODE before any download happens.
    val keyBytes = RecoveryCode.parse(code) ?: throw BackupException(BackupFailure.WRONG_CODE)
    val scratch = backups.scratch()
    try {
        val encrypted = runtime.backend.downloadBackup().getOrThrow() ?: throw BackupException(BackupFailure.NO_BACKUP)
        // A restore only goes onto an empty account — refuse to clobber local state.
        if (services.repositories.getAll().getOrThrow().isNotEmpty()) {
            throw BackupException(BackupFailure.NOT_EMPTY)
        }
        val backupId = UUID.randomUUID().toString()
        try {
            File(scratch, "$backupId.saatvabackup").writeBytes(encrypted)
        } finally {
            encrypted.fill(0)
        }
        val backupService = services.backups(FileEncryptedBackupBlobStore(scratch))
        // A failed decrypt is treated as a wrong code, not a corrupt backup.
        if (backupService.restore(backupId, keyBytes).isFailure) throw BackupException(BackupFailure.WRONG_CODE)
        // The key is stored only after the restore succeeded, so status reports backups enabled
        // only for a working key.
        runtime.protectedState.put(backups.keyName, keyBytes)
        runtime.reopenRequested = true
        runtime.changed.value += 1
    } finally {
        keyBytes.fill(0)
        // The scratch directory and key bytes are cleared even when a step throws, so no plaintext
        // key or ciphertext copy outlives the call.
        scratch.deleteRecursively()
    }
}
