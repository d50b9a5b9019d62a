/*
 * Draws a full-width text button, at least 48 dp tall, that starts choosing a group photo.
 * Pressing it runs a ChoosePhotoClick, which asks the platform object to choose a file and hands
 * the outcome to a PhotoPickedHandler that uploads it through the client, passing the busy, error,
 * profile and photo state along.
 */
package com.daldato.ui.groups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.PrivateGroupClient
import com.daldato.shared.domain.PrivateGroupProfile

import kotlinx.coroutines.CoroutineScope

internal class ChoosePhotoButtonItem(
    private val platform: GroupPlatformFiles?,
    private val busy: MutableState<Boolean>,
    private val client: PrivateGroupClient?,
    private val id: ConversationId,
    private val scope: CoroutineScope,
    private val error: MutableState<String?>,
    private val profile: MutableState<PrivateGroupProfile?>,
    private val photo: MutableState<ByteArray?>,
) {

    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Both conditions matter: with a null platform the click would do nothing, so the button
        // is shown disabled instead of silently ignoring presses.
        val enabled: Boolean = !busy.value && platform != null
        val modifier: Modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
        TextButton(
            onClick = ChoosePhotoClick(
                    platform,
                    client,
                    id,
                    scope,
                    busy,
                    error,
                    profile,
                    photo
                ),
            modifier = modifier,
            enabled = enabled,
        ) {
            Text(text = GroupWords.choosePhoto)
        }
    }
}
