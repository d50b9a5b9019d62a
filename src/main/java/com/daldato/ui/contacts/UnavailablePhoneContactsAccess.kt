/*
 * Implements phone contacts access as a stub that reports UNAVAILABLE from both its status flow
 * and every sync request.
 */
package com.daldato.ui.contacts

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Access that always reports phone contacts as unavailable. */
object UnavailablePhoneContactsAccess : PhoneContactsAccess {
    private val state = MutableStateFlow(PhoneContactsSyncStatus.UNAVAILABLE)

    override val status: StateFlow<PhoneContactsSyncStatus> = state.asStateFlow()

    /**
     * Ignores state and returns the constant, so status never changes.
     */
    override suspend fun requestSync(): PhoneContactsSyncStatus =
        PhoneContactsSyncStatus.UNAVAILABLE
}
