/*
 * Makes the given contact id the navigator's selected contact, replacing any earlier selection.
 */
package com.daldato.ui.navigation

import com.daldato.shared.domain.ContactId

internal class ContactsPaneSelectContact(private val navigator: DesktopNavigator) : (ContactId) -> Unit {
    override fun invoke(it: ContactId) {
        navigator.selectedContact = it
    }

}
