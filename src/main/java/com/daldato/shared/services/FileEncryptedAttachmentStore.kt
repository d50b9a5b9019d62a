/*
 * Keeps encrypted attachments as one file per UUID id in a directory, without a lock. A put
 * accepts only ciphertext within a fixed size range. It commits through a synced temp file and a
 * rename. A get re-checks the stored size, and a delete ignores missing ids.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import java.io.File
import java.io.FileOutputStream
import java.security.MessageDigest
import java.util.UUID

class FileEncryptedAttachmentStore(private val directory: File) : EncryptedAttachmentStore {
    init { check(directory.isDirectory || directory.mkdirs()) }
    private fun file(id: String): File {
        // Only the canonical UUID string passes, because parsing and printing must give back the
        // same text. The file name therefore holds only hex digits and dashes.
        require(UUID.fromString(id).toString() == id)
        return File(directory, "$id.blob")
    }

    override suspend fun put(id: String, ciphertext: ByteArray) {
        // Accepted ciphertext size range
        require(17 <= ciphertext.size)
        require(ciphertext.size < 4194321)
        val target = file(id)
        // Putting an id that already exists with the same content hash returns without rewriting;
        // different content fails require.
        if (target.exists()) {
            require(MessageDigest.isEqual(ContentProtection.hash(target.readBytes()), ContentProtection.hash(ciphertext)))
            return
        }
        // The temp file sits in the same directory, and its bytes are synced before the rename.
        // The target name only appears once the data is on disk.
        val pending = File.createTempFile("attachment-", ".pending", directory)
        try {
            FileOutputStream(pending).use { out ->
                out.write(ciphertext)
                out.fd.sync()
            }
            check(pending.renameTo(target)) { "Attachment commit failed" }
        } finally {
            // After a successful rename, the temp name no longer exists, so this removes only
            // leftovers from a failed write or rename.
            pending.delete()
        }
    }

    override suspend fun get(id: String): ByteArray? {
        val target = file(id)
        if (!target.exists()) return null
        val size = target.length()
        // Stored files outside the size range that put accepts fail here instead of being
        // returned.
        require(17L <= size)
        require(size < 4194321L)
        return target.readBytes()
    }

    override suspend fun delete(id: String) {
        val target = file(id)
        // Deleting an absent id succeeds; only a failed delete of an existing file throws.
        check(!target.exists() || target.delete())
    }
}
