/*
 * Serializable outcome of a device revocation, holding the revoked DeviceId or an error text.
 */
package com.daldato.shared.crypto

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
data class RevocationResult(
    val success: Boolean,
    val revokedDeviceId: DeviceId?,
    val error: String?
)
