/*
 * Deselects any open conversation and switches the chats detail pane to communities.
 */
package com.daldato.ui.navigation

internal class ChatsPaneCommunities(private val navigator: DesktopNavigator) : () -> Unit {
    override fun invoke() {
        navigator.selectedConversation = null
        navigator.chatsDetail = ChatsDetail.COMMUNITIES
    }

}
