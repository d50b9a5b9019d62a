/*
 * Uploads an attachment and sends its reference as a prefixed JSON text message, and turns such
 * messages back into references. send uploads, checks that the upload returned a matching
 * reference, links the message id to the attachment, then sends. receive reads the text, checks
 * the prefix and decodes the JSON.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.util.UUID

class AttachmentMessagingService(
    private val attachments: AttachmentService,
    private val messaging: ApplicationMessagingService,
) {
    suspend fun send(peer: DeviceId, conversation: ConversationId, reference: AttachmentReference, id: MessageId = MessageId(UUID.randomUUID().toString())): Result<MessageId> =
        result {
            // Any upload failure is rethrown here, so nothing is bound or sent.
            val uploaded = attachments.upload(reference.id).getOrThrow()
            // The uploaded reference must serialize to exactly the same bytes as the one being sent.
            require(
                serviceJson.encodeToString(AttachmentReference.serializer(), reference).encodeToByteArray()
                    .contentEquals(serviceJson.encodeToString(AttachmentReference.serializer(), uploaded).encodeToByteArray())
            )
            // Binding comes before sending, keyed by the caller's id or a fresh random UUID.
            attachments.bind(id, reference.id)
            messaging.send(peer, conversation, "saatva-attachment-v1:${serviceJson.encodeToString(AttachmentReference.serializer(), reference).encodeToByteArray().decodeToString()}", id).getOrThrow()
        }

    suspend fun receive(id: MessageId): Result<AttachmentReference> = result {
        val text = messaging.read(id).getOrThrow()
        // Text without the prefix is rejected before any decoding.
        require(text.startsWith("saatva-attachment-v1:"))
        val bytes = text.removePrefix("saatva-attachment-v1:").encodeToByteArray()
        try {
            serviceJson.decodeFromString(AttachmentReference.serializer(), bytes.decodeToString())
        } catch (e: Exception) {
            // Any decode failure becomes this one error, dropping the original exception.
            throw IllegalArgumentException("Invalid service payload")
        }
    }
}
