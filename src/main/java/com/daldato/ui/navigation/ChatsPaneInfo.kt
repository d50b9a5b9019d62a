/*
 * Switches the chats detail pane to the info view and keeps the selected conversation.
 */
package com.daldato.ui.navigation

internal class ChatsPaneInfo(private val navigator: DesktopNavigator) : () -> Unit {
    override fun invoke() {
        navigator.chatsDetail = ChatsDetail.INFO
    }

}
