package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

/**
 * Challenge for linking a candidate device to a primary device.
 */
@Serializable
data class LinkChallenge(
    val purpose: String = "saatva-device-link-v1",
    val id: String,
    val primary: DeviceId,
    val candidate: DeviceId,
    val primaryKey: ByteArray,
    val candidateKey: ByteArray,
    val nonce: ByteArray,
    val createdAt: Long,
    val expiresAt: Long,
)
