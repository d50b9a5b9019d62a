/*
 * Holds per-chunk header metadata for an attachment as a record that kotlinx.serialization can
 * encode.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * Only purpose has a default value, and kotlinx.serialization leaves it out of the output unless
 * encodeDefaults is enabled.
 */
@Serializable
internal data class ChunkHeader(
    val purpose: String = "saatva-attachment-v2",
    val id: String,
    val kind: AttachmentKind,
    val mime: String,
    val size: Long,
    val chunkSize: Int,
    val count: Int,
    val index: Int
)
