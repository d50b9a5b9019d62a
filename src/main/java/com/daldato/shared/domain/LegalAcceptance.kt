/*
 * One record of a user accepting or acknowledging a legal document.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant

data class LegalAcceptance(
    val id: String,
    val userId: UserId,
    val document: LegalDocument,
    val action: LegalAction,
    val acceptedAt: Instant,
    val applicationVersion: String?,
)
