/*
 * Holds what is needed to locate and decrypt one attachment: its type, size, nonce, key and
 * ciphertext hash.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class AttachmentReference(
    val version: Int = 1,
    val id: String,
    val kind: AttachmentKind,
    val mime: String,
    val size: Int,
    val nonce: ByteArray,
    val key: ByteArray,
    val ciphertextHash: ByteArray,
    val displayName: String?,
    val durationMillis: Long? = null,
) {
    /**
     * Returns a fixed string so logs never print the key or nonce bytes.
     */
    override fun toString(): String = "AttachmentReference(redacted)"
}
