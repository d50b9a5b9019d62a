package com.daldato.ui.contacts

/** State of the phone contacts sync. */
enum class PhoneContactsSyncStatus {
    /**
     * Listed states carry no transition order here; consumers should match by name.
     */
    NOT_SYNCED,
    PERMISSION_REQUIRED,
    SYNCING,
    SYNCED,
    PERMISSION_DENIED,
    UNAVAILABLE,
}
