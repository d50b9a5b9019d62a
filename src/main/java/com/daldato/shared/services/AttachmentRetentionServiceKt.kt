/*
 * Tracks the single attachment each message binds, and when a message expires, queues its orphaned
 * blobs and assemblies for AttachmentRetentionService, zeroing their keys.
 */
@file:JvmName("AttachmentRetentionServiceKt")

package com.daldato.shared.services

fun bindAttachment(state: LocalServiceState, message: String, attachment: String) {
    require(attachment in state.attachments || attachment in state.chunkedAttachments)
    val existing = state.attachmentBindings[message]
    // Rebinding the same attachment passes; binding a different one throws
    // IllegalArgumentException.
    require(existing == null || existing == setOf(attachment))
    state.attachmentBindings[message] = mutableSetOf(attachment)
}

fun expireAttachmentReferences(state: LocalServiceState, message: String) {
    // Only references that no other message still binds are expired.
    val candidates = state.attachmentBindings.remove(message).orEmpty().filterNot { id -> state.attachmentBindings.values.any { id in it } }
    candidates.forEach { id ->
        state.attachments.remove(id)?.let { state.expiredAttachmentBlobs += it.id; it.key.fill(0) }
        // A chunked attachment queues every chunk id, e.g. three chunks add three entries.
        state.chunkedAttachments.remove(id)?.let { transfer -> state.expiredAttachmentBlobs += transfer.reference.chunks.map { it.id }; transfer.reference.key.fill(0) }
    }
    // Assemblies are queued for the message even when its attachment is still bound elsewhere.
    state.expiredAttachmentAssemblies += state.attachmentAssemblies.remove(message).orEmpty()
}
