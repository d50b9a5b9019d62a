/*
 * Serializable record binding a token digest to a device, with verification and expiry times.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class AuthorityToken(
    val digest: String,
    val device: DeviceId,
    val verifiedAt: Long,
    val expiresAt: Long,
)
