/*
 * Handles a finished group creation by opening the new conversation by its id; when the outcome's
 * photoFailed flag is set, it also passes GroupWords.photoFailed to the message callback.
 */
package com.daldato.ui.navigation

import com.daldato.shared.domain.GroupCreationOutcome
import com.daldato.ui.groups.GroupWords

internal class ChatsPaneGroupCreated(
    private val navigator: DesktopNavigator,
    private val showMessage: (String) -> Unit,
) : (GroupCreationOutcome) -> Unit {
    override fun invoke(result: GroupCreationOutcome) {
        navigator.openConversation(result.id)
        if (result.photoFailed) showMessage(GroupWords.photoFailed)
    }

}
