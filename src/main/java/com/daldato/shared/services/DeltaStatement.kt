package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * The signed form of a [DeltaOperation]; the field order is part of what is signed.
 */
@Serializable
data class DeltaStatement(
    val id: String,
    val origin: DeviceId,
    val clock: Long,
    val kind: DeltaKind,
    val entityId: String,
    val payload: ByteArray,
)
