package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact
import com.daldato.ui.calls.CallLauncher

/** Starts a call to [contact] with the call flag cleared. */
internal class ContactDetailsCallAction(private val contact: Contact, private val launcher: CallLauncher, private val callbacks: ContactsCallbacks) : () -> Unit {
    /**
     * Passes false as the flag, the only difference from the flagged action.
     */
    override fun invoke() { contactDetailsCall(contact, launcher, callbacks, false) }
}
