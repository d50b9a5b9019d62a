package com.daldato.ui.groups

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readPhoto(photoState: MutableState<ByteArray?>): ByteArray? = photoState.value

private fun writePhoto(photoState: MutableState<ByteArray?>, value: ByteArray?) {
    photoState.value = value
}

@Suppress("FunctionName")
suspend fun loadInfo(
    client: PrivateGroupClient?,
    id: ConversationId,
    errorState: MutableState<String?>,
    profileState: MutableState<PrivateGroupProfile?>,
    photoState: MutableState<ByteArray?>,
) {
    if (client == null) {
        setError(errorState, GroupWords.unavailable)
        return
    }
    val loadedProfile = client.profile(id)
    loadedProfile.onSuccess { setProfile(profileState, it) }
    // A profile failure still falls through to the photo load, so the photo can update while the
    // error is shown.
    if (loadedProfile.isFailure) setError(errorState, GroupWords.failed)
    val loadedPhoto = client.photoBytes(id)
    loadedPhoto.onSuccess {
        val old = readPhoto(photoState)
        // The old buffer is zeroed only after a new photo arrives; a failed photo load keeps the
        // current bytes shown.
        if (old != null) old.fill(0) // scrub the superseded photo buffer
        writePhoto(photoState, it)
    }
}

@Suppress("LongParameterList")
fun perform(
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    client: PrivateGroupClient?,
    id: ConversationId,
    profileState: MutableState<PrivateGroupProfile?>,
    photoState: MutableState<ByteArray?>,
    action: suspend () -> Result<Unit>,
    done: () -> Unit = {},
) {
    // Returns at once while an earlier action is still running, so a second tap never launches a
    // parallel action or reload.
    if (isBusy(busyState)) return
    setBusy(busyState, true)
    setError(errorState, null)
    scope.launch {
        val result = action()
        if (result.isSuccess) {
            done()
            // Reload happens before busy clears, so the next action waits for fresh profile and
            // photo.
            loadInfo(client, id, errorState, profileState, photoState)
        }
        if (result.isFailure) setError(errorState, GroupWords.failed)
        setBusy(busyState, false)
    }
}
