/*
 * Per-device permission flags, kept as one serializable value object.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Decoding fills absent fields with these defaults: messaging, calls and contacts on, everything
 * else off.
 */
@Serializable
data class DevicePermissions(
    val sendMessages: Boolean = true,
    val receiveCalls: Boolean = true,
    val syncHistory: Boolean = false,
    val manageContacts: Boolean = true,
    val manageDevices: Boolean = false,
    val changeRecovery: Boolean = false,
    val viewAudit: Boolean = false,
)
