package com.daldato.shared.data

import com.daldato.shared.crypto.SecureStorage
import com.daldato.shared.data.db.SaatvaDatabase
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the repository implementation.
 */
object RepositoriesFactory {
    /**
     * Storage and backup arguments default to null, so callers without them still get a
     * repository; scope is passed through unchanged.
     */
    fun create(
        database: SaatvaDatabase,
        scope: CoroutineScope,
        backupBlobs: EncryptedBackupBlobStore? = null,
        referenceStorage: SecureStorage? = null,
        keyStorage: SecureStorage? = null
    ): RepositoriesImpl = RepositoriesImpl(
        database = database,
        scope = scope,
        backupBlobs = backupBlobs,
        referenceStorage = referenceStorage,
        keyStorage = keyStorage
    )
}
