/*
 * Adapts direct blob upload and download on the runtime's backend to the encrypted attachment
 * store, throwing on any backend failure.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

internal class DirectAttachmentStore(
    private val runtime: CommunicationRuntime,
    private val peer: UserId?,
) : EncryptedAttachmentStore {
    override suspend fun put(id: String, ciphertext: ByteArray) {
        // Uploads need a peer, so a store built with a null peer throws IllegalStateException here
        // before anything is sent.
        runtime.backend.uploadDirectBlob(id, checkNotNull(peer), ciphertext).getOrThrow()
    }

    override suspend fun get(id: String): ByteArray = runtime.backend.downloadDirectBlob(id).getOrThrow()

    override suspend fun delete(id: String) {
        throw UnsupportedOperationException("Direct attachment cleanup requires authority")
    }
}
