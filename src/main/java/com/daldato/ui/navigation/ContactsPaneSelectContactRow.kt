package com.daldato.ui.navigation

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.Conversation
import com.daldato.ui.chats.ChatPresentation
import kotlinx.coroutines.flow.StateFlow

/**
 * Opens the row's one-to-one chat; without one it selects the row's contact by its id.
 */
internal class ContactsPaneSelectContactRow(private val navigator: DesktopNavigator, private val conversations: StateFlow<List<Conversation>>) : (Contact) -> Unit {
    override fun invoke(it: Contact) {
        ChatPresentation.conversationFor(it, conversations.value)?.let(navigator::openConversation) ?: run { navigator.selectedContact = it.contactId }
    }

}
