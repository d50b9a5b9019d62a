package com.daldato.ui.contacts

import com.daldato.shared.domain.Contact
import com.daldato.shared.domain.ContactId

/** Action callbacks for the contacts UI. */
class ContactsCallbacks(
    val onSelect: (ContactId?) -> Unit,
    val onMessage: (Contact) -> Unit,
    val onToggleBlocked: (Contact) -> Unit,
    /** Called with the name of a feature that is unavailable. */
    val onUnavailable: (feature: String) -> Unit,
    val onRetry: () -> Unit,
)
