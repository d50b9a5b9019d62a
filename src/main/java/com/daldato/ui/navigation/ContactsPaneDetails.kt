/*
 * Shows the contacts list with the given contact highlighted. The message action opens that
 * contact's existing chat, or selects the contact when no chat is found. Unavailable actions are
 * reported through showMessage.
 */
package com.daldato.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.daldato.shared.domain.ContactId
import com.daldato.ui.screens.ContactsListRoute

/**
 * The contacts list pane; selecting a row makes it the navigator's selected contact.
 */
@Composable
internal fun ContactsPaneDetails(
    screens: DesktopScreens,
    selected: ContactId?,
    navigator: DesktopNavigator,
    showMessage: (String) -> Unit,
) {
    // Both handlers are remembered per navigator and so survive recomposition; the message handler
    // reads the conversation list when clicked, not when built.
    ContactsListRoute(
        vm = screens.contacts,
        selectedId = selected,
        onSelect = remember(navigator) { ContactsPaneSelectContact(navigator) },
        onMessage = remember(navigator) { ContactsPaneSelectContactRow(navigator, screens.chats.conversations) },
        onUnavailable = showMessage,
    )
}
