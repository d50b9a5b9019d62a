package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

/** Passes a message request for [contact] on to the contacts callbacks. */
internal class ContactDetailsMessageAction(private val callbacks: ContactsCallbacks, private val contact: Contact) : () -> Unit {
    /**
     * The contact is fixed at construction, so the callback receives that instance.
     */
    override fun invoke() { callbacks.onMessage(contact) }
}
