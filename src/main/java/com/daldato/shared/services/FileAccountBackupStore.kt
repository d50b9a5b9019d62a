/*
 * Keeps one backup file per account in a directory, with one lock serializing every put and get. A
 * put writes to a pending file and then renames it over the account's target.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId
import java.io.File

class FileAccountBackupStore(
    private val directory: File
) : AccountBackupStore {
    init { check(directory.isDirectory || directory.mkdirs()) }

    private val guard = Any()

    private fun file(owner: UserId): File {
        requireAccount(owner)
        return File(directory, "${owner.value}.saatvabackup")
    }

    override suspend fun put(owner: UserId, file: ByteArray) = synchronized(guard) {
        val target = file(owner)
        val pending = File(directory, "${owner.value}.pending")
        pending.writeBytes(file)
        // If the plain rename fails, the old target is deleted and the rename retried; check
        // throws when neither works.
        val committed = pending.renameTo(target) || (target.delete() && pending.renameTo(target))
        check(committed)
    }

    override suspend fun get(owner: UserId): ByteArray? = synchronized(guard) {
        val target = file(owner)
        if (target.exists()) target.readBytes() else null
    }
}
