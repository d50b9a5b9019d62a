/*
 * Reports a contact, suspending until a ContactRequestResult describes the outcome.
 */
package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact

fun interface ContactReporter {
    suspend fun report(contact: Contact): ContactRequestResult
}
