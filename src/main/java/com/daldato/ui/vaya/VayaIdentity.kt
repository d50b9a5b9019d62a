/*
 * Five identity choices, each given its own localized label by identityLabel.
 */
package com.daldato.ui.vaya

/** Gender/identity presentation. */
enum class VayaIdentity {
    WOMAN,
    MAN,
    NON_BINARY,
    GENDER_NEUTRAL,
    DECIDE_LATER,
}
