/*
 * Defines one serializable record for a user's device, holding its public key strings, when it was
 * linked and last active, its status and its permissions.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * As a data class, equals, hashCode and copy cover every field, including the key strings and both
 * timestamps.
 */
@Serializable
data class Device(
    val deviceId: DeviceId,
    val userId: UserId,
    val platform: Platform,
    val deviceName: String,
    val identityKeyPublic: String,
    val signedPreKeyPublic: String,
    val preKeyBundle: String,
    val linkedAt: Instant,
    val lastActiveAt: Instant,
    val status: DeviceStatus,
    val permissions: DevicePermissions
)
