/*
 * Drains the expired attachment queues kept in the local service state, deleting each blob's spool
 * entry and stored blob, then aborting each queued assembly, and returns the total number of
 * entries handled.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.TransactionalSecureStorage

class AttachmentRetentionService(private val blobs: EncryptedAttachmentStore, private val spool: TransactionalSecureStorage, private val state: LocalServiceStore) {
    // Cleans up at most 32 expired blobs and 32 expired assemblies per call.
    suspend fun recover(): Result<Int> = coreResult {
        var cleaned = 0
        // Ids are read in one transaction and each is dequeued only after its deletes, so an
        // exception midway leaves that id and later ones queued for a later call.
        state.transaction { s -> s.expiredAttachmentBlobs.take(32) }.forEach { id ->
            spool.delete("attachment-$id"); blobs.delete(id); state.transaction { it.expiredAttachmentBlobs.remove(id) }; cleaned++
        }
        state.transaction { s -> s.expiredAttachmentAssemblies.take(32) }.forEach { id ->
            SecureAttachmentAssembly(spool, id).abort(); state.transaction { it.expiredAttachmentAssemblies.remove(id) }; cleaned++
        }
        cleaned
    }
}
