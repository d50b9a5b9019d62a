/*
 * Fetches a message's attachment through a peerless attachment service and returns it as a picked
 * file, named "Attachment" when unnamed.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.MessageId

internal class DirectFileLookup(
    private val owner: DirectFilesClient,
    private val message: MessageId,
) {
    suspend operator fun invoke(): GroupPickedFile {
        // Messages without a stored reference fail as INVALID_INPUT.
        val reference = owner.reference(message)
            ?: throw ApplicationServiceException(ApplicationFailure.INVALID_INPUT)
        try {
            val bytes = owner.attachments(null).download(reference).getOrThrow()
            return GroupPickedFile(bytes, reference.mime, reference.displayName ?: "Attachment")
        } finally {
            // Zeroed even when the download throws.
            reference.key.fill(0)
        }
    }
}
