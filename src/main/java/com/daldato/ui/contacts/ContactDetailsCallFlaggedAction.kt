package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact
import com.daldato.ui.calls.CallLauncher

/** Starts a call to [contact] with the call flag set. */
internal class ContactDetailsCallFlaggedAction(private val contact: Contact, private val launcher: CallLauncher, private val callbacks: ContactsCallbacks) : () -> Unit {
    /**
     * Passes true as the flag, the only difference from the unflagged action.
     */
    override fun invoke() { contactDetailsCall(contact, launcher, callbacks, true) }
}
