package com.daldato.shared.services

import com.daldato.shared.domain.BackupException
import com.daldato.shared.domain.BackupFailure

/**
 * Confirm the entered recovery code against the pending key. Only when they match is the pending key promoted to
 * the active backup key.
 */
suspend fun confirm(runtime: CommunicationRuntime, backups: BackupsHandle, code: String) {
    // A missing pending key is reported as a wrong code.
    val pending = backups.stored(backups.pendingName) ?: throw BackupException(BackupFailure.WRONG_CODE)
    val entered = RecoveryCode.parse(code) ?: throw BackupException(BackupFailure.WRONG_CODE)
    try {
        // A constant-time comparison, so timing does not reveal how many leading bytes match.
        if (!java.security.MessageDigest.isEqual(pending, entered)) {
            throw BackupException(BackupFailure.WRONG_CODE)
        }
        // The key is stored before the pending entry is deleted. A failure in between leaves both
        // entries, not neither.
        runtime.protectedState.put(backups.keyName, pending)
        runtime.protectedState.delete(backups.pendingName)
    } finally {
        pending.fill(0)
        entered.fill(0)
    }
}
