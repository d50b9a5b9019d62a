/*
 * Callable that switches the navigator's chats detail pane back to the chat view.
 */
package com.daldato.ui.navigation

internal class ChatsPaneChatDetail(private val navigator: DesktopNavigator) : () -> Unit {
    override fun invoke() {
        navigator.chatsDetail = ChatsDetail.CHAT
    }

}
