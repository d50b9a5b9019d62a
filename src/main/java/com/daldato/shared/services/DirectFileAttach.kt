/*
 * Sends a picked file into a direct conversation. It chooses an attachment kind from the MIME type
 * and prepares and uploads the attachment for the peer. It then sends the serialized reference as
 * a prefixed text message and binds that message to the attachment. The reference key is zeroed
 * whatever happens, and the change counter rises only after every step succeeds.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupPickedFile

internal class DirectFileAttach(
    private val runtime: CommunicationRuntime,
    private val id: ConversationId,
    private val file: GroupPickedFile,
    private val owner: DirectFilesClient,
) {
    suspend operator fun invoke() {
        // Unknown conversations fail as UNAUTHORIZED.
        val endpoint = runtime.peers[id] ?: throw ApplicationServiceException(ApplicationFailure.UNAUTHORIZED)
        // Only the MIME prefix matters: "image/png" gives IMAGE, while "application/pdf" falls
        // back to DOCUMENT.
        val kind = when {
            file.mime.startsWith("image/") -> AttachmentKind.IMAGE
            file.mime.startsWith("video/") -> AttachmentKind.VIDEO
            file.mime.startsWith("audio/") -> AttachmentKind.AUDIO
            else -> AttachmentKind.DOCUMENT
        }
        val service = owner.attachments(endpoint.userId)
        val ref = service.prepare(kind, file.mime, file.bytes, file.name).getOrThrow()
        try {
            service.upload(ref.id).getOrThrow()
            val encoded = serviceJson.encodeToString(AttachmentReference.serializer(), ref)
                .encodeToByteArray()
            // The serialized reference carries the key, so it is wiped as soon as it has been sent.
            val message = try {
                runtime.sendText(
                    id,
                    "saatva-attachment-v1:${encoded.decodeToString()}",
                ).getOrThrow()
            } finally {
                encoded.fill(0)
            }
            service.bind(message.messageId, ref.id)
        } finally {
            ref.key.fill(0)
        }
        runtime.changed.value = runtime.changed.value + 1L
    }
}
