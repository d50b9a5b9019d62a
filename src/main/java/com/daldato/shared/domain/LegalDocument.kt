/*
 * Serializable metadata for one revision of a legal document in a given locale.
 */
package com.daldato.shared.domain

import kotlinx.datetime.LocalDate
import kotlinx.serialization.Serializable

/**
 * When omitted, minimumRevision equals revision and acknowledgementRequired is true.
 */
@Serializable
data class LegalDocument(
    val id: LegalDocumentId,
    val version: String,
    val revision: Long,
    val effectiveOn: LocalDate,
    val publicUrl: String,
    val locale: String,
    val explicitAcceptanceRequired: Boolean,
    val acknowledgementRequired: Boolean = true,
    val minimumRevision: Long = revision,
)
