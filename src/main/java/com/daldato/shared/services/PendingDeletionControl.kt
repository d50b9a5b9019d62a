package com.daldato.shared.services

import com.daldato.shared.domain.DeletionDelivery
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.MessageId
import kotlinx.serialization.Serializable

/**
 * A deletion request (or, with [receipt], its result) queued for one peer device.
 */
@Serializable
data class PendingDeletionControl(
    val peer: DeviceId,
    val message: MessageId,
    val receipt: Boolean,
    val body: ByteArray,
    val phase: DeletionDelivery = DeletionDelivery.QUEUED,
)
