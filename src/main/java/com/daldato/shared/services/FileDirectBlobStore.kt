/*
 * Stores attachment blobs in a directory, each next to a readers file that names its uploader on
 * the first line. A single lock serializes puts and gets. Later puts and every get check access
 * against that readers file.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.ContentProtection
import com.daldato.shared.domain.UserId
import java.io.File
import java.security.MessageDigest

class FileDirectBlobStore(private val directory: File) : DirectBlobStore {
    init { check(directory.isDirectory || directory.mkdirs()) }
    private val guard = Any()
    private fun blob(id: String) = File(directory, "$id.blob")
    private fun acl(id: String) = File(directory, "$id.readers")

    override suspend fun put(id: String, uploader: UserId, readers: Set<UserId>, ciphertext: ByteArray) = synchronized(guard) {
        requireBlobId(id); requireAccount(uploader); readers.forEach(::requireAccount)
        // The uploader must be among the readers, and the set may hold at most 8 accounts,
        // uploader included.
        require(uploader in readers && readers.size <= 8)
        val target = blob(id)
        // Re-putting an existing id passes only when the caller is the recorded uploader and the
        // content hash matches; otherwise it throws without writing.
        if (target.exists()) {
            val owner = acl(id).readLines().firstOrNull()
            if (owner != uploader.value || !MessageDigest.isEqual(ContentProtection.hash(target.readBytes()), ContentProtection.hash(ciphertext))) throw SecurityException("Attachment exists")
        } else {
            // The uploader goes first, so the first-line check above can identify the owner; the
            // other readers follow, one per line.
            acl(id).writeText((listOf(uploader.value) + (readers - uploader).map(UserId::value)).joinToString("\n"))
            target.writeBytes(ciphertext)
        }
    }

    override suspend fun get(id: String, reader: UserId): ByteArray = synchronized(guard) {
        requireBlobId(id)
        val acl = acl(id)
        // Only accounts listed in the readers file may read. A missing readers file means the id
        // is refused.
        if (!acl.exists() || reader.value !in acl.readLines().toSet()) throw SecurityException("Attachment unavailable")
        blob(id).readBytes()
    }
}
