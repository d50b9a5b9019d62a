package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * One signed sync change; the signature covers the [DeltaStatement] of the same fields.
 */
@Serializable
data class DeltaOperation(
    val id: String,
    val origin: DeviceId,
    val clock: Long,
    val kind: DeltaKind,
    val entityId: String,
    val payload: ByteArray,
    val signature: ByteArray,
)
