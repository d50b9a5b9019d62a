/*
 * Adapts a conversation-id callback to the navigator's openConversation and passes the id through
 * unchanged.
 */
package com.daldato.ui.navigation

import com.daldato.shared.domain.ConversationId

internal class ContactsPaneOpenConversation(private val navigator: DesktopNavigator) : (ConversationId) -> Unit {
    override fun invoke(id: ConversationId) {
        navigator.openConversation(id)
    }

}
