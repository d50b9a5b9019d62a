/*
 * Immutable snapshot pairing a legal document id with its status, optional document, and latest
 * acceptance.
 */
package com.daldato.shared.domain

data class LegalDocumentState(
    val id: LegalDocumentId,
    val document: LegalDocument?,
    val status: LegalStatus,
    val latestAcceptance: LegalAcceptance?,
    val satisfied: Boolean
)
