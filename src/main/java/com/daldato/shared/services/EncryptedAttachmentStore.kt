/*
 * Suspending storage of attachment ciphertext by id; get may return null.
 */
package com.daldato.shared.services

interface EncryptedAttachmentStore {
    suspend fun put(id: String, ciphertext: ByteArray)
    suspend fun get(id: String): ByteArray?
    suspend fun delete(id: String)
}
