/*
 * Renders the chats list in a column and wires its callbacks to the navigator: choosing a
 * conversation opens it, while the other two actions clear the selection and switch the detail
 * pane to the assistant or communities view.
 */
package com.daldato.ui.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.daldato.shared.domain.ConversationId
import com.daldato.ui.screens.ChatsListRoute

internal class ChatsPaneColumnContent(
    private val screens: DesktopScreens,
    private val selected: ConversationId?,
    private val navigator: DesktopNavigator,
    private val groupPhotos: MutableState<Map<ConversationId, ByteArray>>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The callbacks are passed by position, so their order must match the parameter order of
        // ChatsListRoute.
        ChatsListRoute(
            screens.chats,
            selected,
            { id -> navigator.openConversation(id) },
            {
                navigator.selectedConversation = null
                navigator.chatsDetail = ChatsDetail.ASSISTANT
            },
            {
                navigator.selectedConversation = null
                navigator.chatsDetail = ChatsDetail.COMMUNITIES
            },
            groupPhotos = groupPhotos.value,
        )
    }
}
