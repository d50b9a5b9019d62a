/*
 * Serializable pairing of a device id with its identity public key.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public class DeviceEndpoint(
    public val deviceId: DeviceId,
    public val identityPublicKey: ByteArray,
)
