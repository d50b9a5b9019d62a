/*
 * Serializable payment handoff details, with the expiry held as a Long.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class PaymentIntent(
    val providerReference: String,
    val handoffUri: String,
    val expiresAt: Long,
)
