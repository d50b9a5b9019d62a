package com.daldato.shared.services

import kotlinx.serialization.Serializable

/** Serialized by name in stored payment records. */
@Serializable
enum class PaymentState { PENDING, SUCCESS, FAILED }
