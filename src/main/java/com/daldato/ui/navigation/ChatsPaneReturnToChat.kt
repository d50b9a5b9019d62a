/*
 * Sets the chats detail pane back to the chat view and leaves the selection as it is.
 */
package com.daldato.ui.navigation

internal class ChatsPaneReturnToChat(private val navigator: DesktopNavigator) : () -> Unit {
    override fun invoke() {
        navigator.chatsDetail = ChatsDetail.CHAT
    }

}
