/*
 * Internal serializable record naming one message, with a purpose label that defaults to a fixed
 * constant.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.MessageId
import kotlinx.serialization.Serializable

@Serializable
internal data class ReadReceipt(
    val purpose: String = "saatva-read-v1",
    val message: MessageId,
)
