/*
 * Pairs a payment state with a transaction reference, which may be null.
 */
package com.daldato.shared.services

data class ReconciledPayment(val state: PaymentState, val transactionReference: String?)
