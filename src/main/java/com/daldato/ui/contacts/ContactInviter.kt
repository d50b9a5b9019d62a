package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

/** Sends an invitation to a contact. */
fun interface ContactInviter {
    /**
     * Outcome is reported through ContactRequestResult rather than thrown.
     */
    suspend fun invite(contact: Contact): ContactRequestResult
}
