/*
 * Handles files in direct conversations on top of a shared CommunicationRuntime, re-emitting the
 * runtime's revision flow as its change signal. Listing keeps the non-deleted rows from the
 * repository and turns each message's text into an AttachmentReference, dropping any message that
 * gives no reference. Service-backed calls throw IllegalStateException when runtime.services is
 * null.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.DirectFileClient
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId
import com.daldato.shared.domain.UserId
import kotlinx.coroutines.flow.Flow

internal class DirectFilesClient(
    private val runtime: CommunicationRuntime,
) : DirectFileClient {
    override val changes: Flow<Long>
        get() = runtime.revision

    /** With no peer, the store serves downloads only. */
    fun attachments(peer: UserId?): AttachmentService =
        checkNotNull(runtime.services).attachments(
            DirectAttachmentStore(runtime, peer),
            runtime.protectedState,
        )

    override suspend fun attach(id: ConversationId, file: GroupPickedFile): Result<Unit> =
        result { DirectFileAttach(runtime, id, file, this)() }

    override suspend fun attachment(message: MessageId): Result<GroupPickedFile> =
        result { DirectFileLookup(this, message)() }

    override suspend fun files(id: ConversationId): Result<Map<MessageId, String>> = result {
        checkNotNull(runtime.services).repositories.getByConversation(id, 100, 0).getOrThrow()
            .filter { it.deletedAt == null }
            .mapNotNull { row ->
                reference(row.messageId)?.let { ref ->
                    try {
                        // A reference without a displayName is listed under the fallback name
                        // "Attachment".
                        row.messageId to (ref.displayName ?: "Attachment")
                    } finally {
                        // The attachment key is only needed here, so wipe it right away.
                        ref.key.fill(0)
                    }
                }
            }
            .toMap()
    }

    internal suspend fun reference(message: MessageId): AttachmentReference? {
        // Any missing messaging layer, failed read or text without the prefix yields null.
        val text = runtime.messaging?.read(message)?.getOrNull()
            ?.takeIf { it.startsWith("saatva-attachment-v1:") }
            ?: return null
        // A payload that fails to decode also yields null instead of throwing.
        return runCatching {
            decode<AttachmentReference>(text.removePrefix("saatva-attachment-v1:").encodeToByteArray())
        }.getOrNull()
    }
}
