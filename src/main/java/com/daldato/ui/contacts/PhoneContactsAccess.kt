package com.daldato.ui.contacts

import kotlinx.coroutines.flow.StateFlow

/** Access to the host's phone contacts sync state. */
interface PhoneContactsAccess {
    /**
     * Current sync state; collectors always see the latest value.
     */
    val status: StateFlow<PhoneContactsSyncStatus>

    /**
     * Returns the status reached by this request.
     */
    suspend fun requestSync(): PhoneContactsSyncStatus
}
