/*
 * Serializable record of one attachment chunk: its id, the ciphertext hash bytes and the plaintext
 * size.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class AttachmentChunk(
    val id: String,
    val ciphertextHash: ByteArray,
    val plaintextSize: Int,
)
