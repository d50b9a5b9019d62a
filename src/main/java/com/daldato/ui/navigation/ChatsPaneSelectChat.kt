/*
 * Sets the chats detail pane to the chat view without changing which conversation is selected.
 */
package com.daldato.ui.navigation

internal class ChatsPaneSelectChat(private val navigator: DesktopNavigator) : () -> Unit {
    override fun invoke() {
        navigator.chatsDetail = ChatsDetail.CHAT
    }

}
