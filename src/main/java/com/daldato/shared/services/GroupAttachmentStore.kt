/*
 * Routes one group's attachment blobs through the service backend's group upload and download
 * calls, turning any failed result into a thrown exception.
 */
package com.daldato.shared.services

internal class GroupAttachmentStore(
    private val service: PrivateGroupApplicationService,
    private val group: String,
) : EncryptedAttachmentStore {
    override suspend fun put(id: String, ciphertext: ByteArray) {
        service.backend.uploadGroupBlob(group, id, ciphertext).getOrThrow()
    }
    /**
     * A successful null result passes through unchanged, while a failed result rethrows its
     * exception.
     */
    override suspend fun get(id: String): ByteArray? =
        service.backend.downloadGroupBlob(group, id).getOrThrow()

    /** Cleanup requires authority and is not supported by this store. */
    override suspend fun delete(id: String) {
        throw UnsupportedOperationException("Group retention cleanup requires authority")
    }
}
