package com.daldato.shared.services

import com.daldato.shared.data.FileEncryptedBackupBlobStore
import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure

/**
 * Create an encrypted backup in a scratch directory, upload it and record the backup time. The key itself is not
 * uploaded. Returns the backup time.
 */
suspend fun backUpNow(runtime: CommunicationRuntime, backups: BackupsHandle): Long {
    val services = runtime.services ?: throw BackupException(BackupFailure.UNAVAILABLE)
    val key = backups.stored(backups.keyName) ?: throw BackupException(BackupFailure.UNAVAILABLE)
    val directory = backups.scratch()
    try {
        val backupService = services.backups(FileEncryptedBackupBlobStore(directory!!))
        // The service writes the encrypted backup into the scratch directory under the returned reference.
        val reference = backupService.create(key).getOrThrow()
        val blob = java.io.File(directory, "$reference.saatvabackup").readBytes()
        try {
            runtime.backend.uploadBackup(blob).getOrThrow()
        } finally {
            // The uploaded bytes are zeroed whether or not the upload succeeds.
            blob.fill(0)
        }
        // The time is recorded only after the upload succeeded, so a failed create or upload
        // leaves the previous backup time unchanged.
        val now = System.currentTimeMillis()
        runtime.protectedState.put(backups.lastName, now.toString().encodeToByteArray())
        return now
    } finally {
        // The key copy and the scratch directory are cleared on every exit, including failures in
        // create, read or upload.
        key.fill(0)
        directory!!.deleteRecursively()
    }
}
