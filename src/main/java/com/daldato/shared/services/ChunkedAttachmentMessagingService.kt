/*
 * Sends a chunked attachment to a peer as a text message: it uploads the attachment, checks the
 * serialized reference against the uploaded one, binds it to a fresh message id and sends it
 * behind a fixed prefix. receive reads a message back, checks the prefix and decodes the
 * reference. download calls receive, then asks the attachment service for an assembly and fills it
 * by downloading. Byte buffers and the reference key are zero-filled in finally blocks.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import java.security.MessageDigest
import java.util.UUID

private const val ATTACHMENT_PREFIX = "saatva-attachment-v2:"

class ChunkedAttachmentMessagingService(
    private val attachments: ChunkedAttachmentService,
    private val messaging: ApplicationMessagingService,
) {
    suspend fun send(
        peer: DeviceId,
        conversation: ConversationId,
        reference: ChunkedAttachmentReference,
    ): Result<MessageId> = coreResult {
        val uploaded = attachments.upload(reference.id).getOrThrow()
        val original = serviceJson.encodeToString(ChunkedAttachmentReference.serializer(), reference).encodeToByteArray()
        // Both references use the same serializer, so a byte comparison catches any field the
        // upload changed.
        val comparison = serviceJson
            .encodeToString(ChunkedAttachmentReference.serializer(), uploaded)
            .encodeToByteArray()
        try {
            // The reference must fit in one message and match what was actually uploaded.
            require(original.size <= 60_000 && MessageDigest.isEqual(original, comparison))
            val messageId = MessageId(UUID.randomUUID().toString())
            // The binding is made before sending, so the id already maps to the attachment when
            // the message goes out.
            attachments.bind(messageId.value, reference.id)
            messaging.send(peer, conversation, ATTACHMENT_PREFIX + original.decodeToString(), messageId).getOrThrow()
        } finally {
            original.fill(0)
            comparison.fill(0)
        }
    }

    suspend fun receive(id: MessageId): Result<ChunkedAttachmentReference> = coreResult {
        val body = messaging.read(id).getOrThrow()
        // A body without the prefix fails require with IllegalArgumentException before any
        // decoding.
        require(body.startsWith(ATTACHMENT_PREFIX))
        val encoded = body.removePrefix(ATTACHMENT_PREFIX).encodeToByteArray()
        try {
            serviceJson.decodeFromString(ChunkedAttachmentReference.serializer(), encoded.decodeToString())
        } catch (_: Exception) {
            throw IllegalArgumentException("Invalid service payload")
        } finally {
            encoded.fill(0)
        }
    }

    suspend fun download(id: MessageId): Result<SecureAttachmentAssembly> = coreResult {
        val reference = receive(id).getOrThrow()
        try {
            val assembly = attachments.messageAssembly(id.value) {
                // The callback reports whether the message can still be read, as a non-null
                // result.
                messaging.message(id).getOrNull() != null
            }
            attachments.download(reference, assembly).getOrThrow()
            assembly
        } finally {
            // The key is wiped whether or not the download succeeds.
            reference.key.fill(0)
        }
    }
}
