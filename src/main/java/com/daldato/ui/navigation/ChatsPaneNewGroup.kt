/*
 * Deselects any open conversation and switches the chats detail pane to new-group creation.
 */
package com.daldato.ui.navigation

internal class ChatsPaneNewGroup(private val navigator: DesktopNavigator) : () -> Unit {
    override fun invoke() {
        navigator.selectedConversation = null
        navigator.chatsDetail = ChatsDetail.NEW_GROUP
    }

}
