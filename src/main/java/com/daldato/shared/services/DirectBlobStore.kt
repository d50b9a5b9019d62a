/*
 * Storage contract for direct blobs: put records the uploader and the users allowed to read, and
 * get returns the ciphertext for a given reader.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId

interface DirectBlobStore {
    suspend fun put(
        id: String,
        uploader: UserId,
        readers: Set<UserId>,
        ciphertext: ByteArray
    )

    suspend fun get(
        id: String,
        reader: UserId
    ): ByteArray
}
