package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Serializable transfer state that starts not ready, with an empty set of uploaded ints.
 */
@Serializable
data class ChunkTransfer(
    val reference: ChunkedAttachmentReference,
    val ready: Boolean = false,
    val uploaded: Set<Int> = emptySet()
)
