/*
 * Receives the outcome of a photo pick and either starts the upload or reports a failure. On
 * success it hands perform the shared scope and state holders with an UploadPhotoSuspend as the
 * action; on failure it only sets the error text.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.GroupPickedFile
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile

import kotlinx.coroutines.CoroutineScope

internal class PhotoPickedHandler(
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val profile: MutableState<PrivateGroupProfile?>,
    private val photo: MutableState<ByteArray?>,
) : (Result<GroupPickedFile>) -> Unit {

    override fun invoke(result: Result<GroupPickedFile>) {
        if (result.isSuccess) {
            val file: GroupPickedFile = result.getOrThrow()
            perform(
                scope = scope,
                busyState = busy,
                errorState = error,
                client = client,
                id = id,
                profileState = profile,
                photoState = photo,
                action = UploadPhotoSuspend(client, id, file)
            )
        }

        // A Result is either success or failure, so at most one of the two branches runs; the
        // failure branch leaves busy untouched.
        val failure: Throwable? = result.exceptionOrNull()
        if (failure != null) {
            error.value = GroupWords.failed
        }
    }
}
