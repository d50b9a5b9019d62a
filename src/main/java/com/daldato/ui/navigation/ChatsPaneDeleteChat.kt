/*
 * Deletes the conversation fixed at construction through the chats screen, then runs the close
 * callback.
 */
package com.daldato.ui.navigation

import com.daldato.shared.domain.ConversationId

internal class ChatsPaneDeleteChat(
    private val screens: DesktopScreens,
    private val selected: ConversationId,
    private val closeChat: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        screens.chats.deleteConversation(selected)
        // Reached only after deleteConversation returns; if that call throws, closing is skipped.
        closeChat()
    }

}
