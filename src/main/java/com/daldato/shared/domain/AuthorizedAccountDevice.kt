/*
 * Serializable account device with its identity public key, its status and its device-management
 * flag.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class AuthorizedAccountDevice(
    public val deviceId: DeviceId,
    public val userId: UserId,
    public val identityPublicKey: ByteArray,
    public val manageDevices: Boolean,
    public val status: DeviceStatus,
)
