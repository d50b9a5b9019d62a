/*
 * Serializable payload carrying only a message's new delivery status.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageStatus
import kotlinx.serialization.Serializable

@Serializable
data class DeliveryDelta(
    val status: MessageStatus,
)
