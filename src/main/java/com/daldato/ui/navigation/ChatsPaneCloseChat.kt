/*
 * Clears the selected conversation and shows the chat detail, so no chat stays open.
 */
package com.daldato.ui.navigation

internal class ChatsPaneCloseChat(private val navigator: DesktopNavigator) : () -> Unit {
    override fun invoke() {
        navigator.selectedConversation = null
        navigator.chatsDetail = ChatsDetail.CHAT
    }

}
