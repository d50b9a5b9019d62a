package com.daldato.ui.navigation

import com.daldato.ui.localization.Strings

// Shows the new-chat hint and opens the contacts screen.
internal class NewChatAction(
    private val showMessage: (String) -> Unit,
    private val navigator: DesktopNavigator,
) : Function0<Unit> {
    override fun invoke() {
        // The hint is shown before navigating so the user sees why the contacts screen opened.
        showMessage(Strings.new_chat_pick_contact)
        navigator.navigate("contacts")
    }
}
