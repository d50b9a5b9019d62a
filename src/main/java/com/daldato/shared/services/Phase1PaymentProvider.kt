package com.daldato.shared.services

/** The payment provider that issues UPI hand-off intents and reports their settlement. */
interface Phase1PaymentProvider {
    val id: String
    suspend fun create(request: PaymentRequest, id: String): PaymentIntent
    /**
     * Settlement is looked up by the provider's own reference, not by the id passed to create.
     */
    suspend fun reconcile(providerReference: String): ReconciledPayment
}
