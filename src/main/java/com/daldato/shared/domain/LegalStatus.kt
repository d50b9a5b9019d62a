/*
 * Six-value enum used as the status field of LegalDocumentState.
 */
package com.daldato.shared.domain

enum class LegalStatus {
    ACCEPTANCE_REQUIRED,
    ACCEPTED_CURRENT,
    RECONSENT_REQUIRED,
    UPDATE_AVAILABLE,
    OPTIONAL,
    UNAVAILABLE
}
