/*
 * Bundles a payment's request, intent, provider and state into one serializable record.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * If not given, state defaults to PENDING and transactionReference to null.
 */
@Serializable
data class PaymentRecord(
    val id: String,
    val provider: String,
    val request: PaymentRequest,
    val intent: PaymentIntent,
    val state: PaymentState = PaymentState.PENDING,
    val transactionReference: String? = null,
)
