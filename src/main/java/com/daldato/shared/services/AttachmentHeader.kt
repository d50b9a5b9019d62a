/*
 * Internal serializable attachment header holding a purpose label that has a fixed default, plus
 * the id, kind, MIME type and size.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
internal data class AttachmentHeader(
    val purpose: String = "northwind-attachment-v1",
    val id: String,
    val kind: AttachmentKind,
    val mime: String,
    val size: Int,
)
