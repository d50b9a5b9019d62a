/*
 * Suspend action that uploads a picked photo for one conversation through the client and returns
 * the client's Result.
 */
package com.daldato.ui.groups

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.PrivateGroupClient

internal class UploadPhotoSuspend(
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val file: GroupPickedFile,
) : suspend () -> Result<Unit> {

    override suspend fun invoke(): Result<Unit> {
        try {
            // Even on this early return the finally block runs, so the bytes are zeroed without
            // any upload.
            if (client == null) {
                return Result.failure(IllegalStateException())
            }
            return client.photo(id, file)
        } finally {
            // Wipe the picked photo bytes once the upload is done or has failed.
            file.bytes.fill(0)
        }
    }
}
