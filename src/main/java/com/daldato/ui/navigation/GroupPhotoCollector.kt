/*
 * Each emitted Long is ignored and serves only as a tick that checks the non-archived group
 * conversations, downloading a photo only when its profile version differs from the version
 * recorded in groupPhotoVersions.
 */
package com.daldato.ui.navigation

import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.shared.domain.ConversationType
import com.daldato.shared.domain.PrivateGroupClient
import kotlinx.coroutines.flow.FlowCollector

// Refreshes group avatars whose photo version changed since the last fetch.
internal class GroupPhotoCollector(
    private val screens: DesktopScreens,
    private val groups: PrivateGroupClient,
    private val groupPhotoVersions: MutableMap<ConversationId, String>,
    private val groupPhotos: MutableState<Map<ConversationId, ByteArray>>,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        val groupIds = screens.chats.conversations.value
            .filter { it.type == ConversationType.GROUP && !it.archived }
        groupIds.forEach { conv ->
            val profile = groups.profile(conv.conversationId).getOrNull() ?: return@forEach
            val version = profile.photoVersion ?: return@forEach
            if (groupPhotoVersions[conv.conversationId] == version) return@forEach
            val bytes = groups.photoBytes(conv.conversationId).getOrNull() ?: return@forEach
            // Wipe the replaced photo bytes before dropping them.
            groupPhotos.value[conv.conversationId]?.fill(0)
            // A new map is assigned instead of mutating the old one, so the MutableState registers
            // the change and its readers recompose.
            groupPhotos.value = groupPhotos.value + (conv.conversationId to bytes)
            groupPhotoVersions[conv.conversationId] = version
        }
    }
}
