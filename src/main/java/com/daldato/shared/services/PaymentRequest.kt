/*
 * A serializable request holding a Long amountPaise, a payeeVpa, and a note that defaults to null.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class PaymentRequest(
    val amountPaise: Long,
    val payeeVpa: String,
    val note: String? = null,
)
