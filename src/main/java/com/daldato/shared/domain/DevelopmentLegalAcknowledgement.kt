/*
 * Records a legal action taken on a document during one development session.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant

/**
 * Two instances are equal only when they share the same session object.
 */
public data class DevelopmentLegalAcknowledgement(
    public val sessionReference: DevelopmentLegalSessionReference,
    public val document: LegalDocument,
    public val action: LegalAction,
    public val acceptedAt: Instant,
    public val applicationVersion: String?,
)
