/*
 * Serializable set of the six states a device record can hold.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
public enum class DeviceStatus { UNVERIFIED, VERIFIED, ACTIVE, REVOKED, EXPIRED, TRUSTED }
