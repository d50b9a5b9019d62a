package com.daldato.ui.navigation

import com.daldato.shared.domain.Contact

/**
 * Selects the row's contact by its id only.
 */
internal class ContactsPaneSelectContactRow(private val navigator: DesktopNavigator) : (Contact) -> Unit {
    override fun invoke(it: Contact) {
        navigator.selectedContact = it.contactId
    }

}
