package com.daldato.shared.services

import com.daldato.shared.domain.UserId

/**
 * Opaque account backups — one file per account, bytes in, bytes out.
 */
interface AccountBackupStore {
    /**
     * AccountBackupAuthority only passes an owner taken from an authenticated session.
     */
    suspend fun put(owner: UserId, file: ByteArray)

    suspend fun get(owner: UserId): ByteArray?
}
