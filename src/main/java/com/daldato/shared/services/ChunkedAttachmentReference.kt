/*
 * Serializable description of an attachment split into fixed-size chunks, carrying the key and
 * nonce prefix needed to reassemble it.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class ChunkedAttachmentReference(
    val version: Int = 2,
    val id: String,
    val kind: AttachmentKind,
    val mime: String,
    val size: Long,
    val chunkSize: Int,
    val noncePrefix: ByteArray,
    val key: ByteArray,
    val chunks: List<AttachmentChunk>,
) {
    /**
     * Returns fixed text so that no field, key included, shows up in logs.
     */
    override fun toString(): String = "ChunkedAttachmentReference(redacted)"
}
