/*
 * Stores backups and returns a string reference, which read and delete later accept.
 */
package com.daldato.shared.data

interface EncryptedBackupBlobStore {
    fun write(backup: EncryptedBackup): String
    fun read(reference: String): EncryptedBackup
    fun delete(reference: String)
}
