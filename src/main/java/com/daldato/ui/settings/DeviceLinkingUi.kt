package com.daldato.ui.settings

import com.daldato.shared.domain.DeviceId
import kotlinx.coroutines.flow.Flow

/**
 * Everything the device-linking section reads or triggers, behind one interface.
 */
interface DeviceLinkingUi {
    /**
     * Emits Long values signalling that linking state changed, so readers re-query the other
     * members.
     */
    val changes: Flow<Long>
    /** The account's devices that can be invited, or null when this device cannot list them. */
    suspend fun candidates(): List<DeviceId>?
    fun awaitingCode(): List<DeviceId>
    fun hasRequest(): Boolean
    fun approvedCode(): String?
    suspend fun invite(device: DeviceId): Boolean
    suspend fun confirm(device: DeviceId, code: String): Boolean
    suspend fun approve(): Boolean
    fun decline()
}
