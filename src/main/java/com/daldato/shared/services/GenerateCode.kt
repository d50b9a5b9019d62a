package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection

/**
 * Generate a random 32-byte key, store it as pending until it is confirmed, and return it formatted as a
 * recovery code.
 */
suspend fun generateCode(runtime: CommunicationRuntime, backups: BackupsHandle): String {
    val key = ContentProtection.random(32)
    try {
        runtime.protectedState.put(backups.pendingName, key)
        return RecoveryCode.format(key)
    } finally {
        // Runs after the key is stored and formatted, and also when either throws.
        key.fill(0)
    }
}
