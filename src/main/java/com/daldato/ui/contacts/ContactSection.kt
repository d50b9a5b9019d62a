package com.daldato.ui.contacts

/** The section a contact is listed under. */
enum class ContactSection {
    /**
     * Order of constants defines ordinal-based sorting.
     */
    ON_DALDATO,

    PHONE,

    BLOCKED,
}
