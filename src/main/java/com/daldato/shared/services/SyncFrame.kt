/*
 * Defines one serializable message from a sender device to a recipient, which may carry a batch,
 * acknowledgements or operation ids.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Every field except id, sender and recipient has a default, so decoding accepts input that lacks
 * those fields.
 */
@Serializable
internal data class SyncFrame(
    val purpose: String = "saatva-sync-v1",
    val id: String,
    val sender: DeviceId,
    val recipient: DeviceId,
    val batch: SyncBatch? = null,
    val acknowledgedBatch: String? = null,
    val acknowledgedRoot: String? = null,
    val operationIds: List<String> = emptyList(),
)
