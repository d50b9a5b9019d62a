/*
 * Click action for the photo button that asks the platform to choose a file and routes the outcome
 * to a PhotoPickedHandler built from the same client, id, scope and state holders.
 */
package com.daldato.ui.groups

import androidx.compose.runtime.MutableState

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile

import kotlinx.coroutines.CoroutineScope

internal class ChoosePhotoClick(
    private val platform: GroupPlatformFiles?,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val profile: MutableState<PrivateGroupProfile?>,
    private val photo: MutableState<ByteArray?>,
) : () -> Unit {

    override fun invoke() {
        // Safe call: when platform is null nothing happens, which is why the photo button disables
        // itself in that case.
        platform?.choose(
            true,
            PhotoPickedHandler(
                    client,
                    id,
                    scope,
                    busy,
                    error,
                    profile,
                    photo
                )
        )
    }
}
