/*
 * Storage contract for known devices. Every operation suspends and returns a Result, and getActive
 * is a query separate from getAllDevices.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId

interface DeviceRepository {
    suspend fun getAllDevices(): Result<List<Device>>
    suspend fun getById(id: DeviceId): Result<Device?>
    suspend fun insert(device: Device): Result<Device>
    suspend fun update(device: Device): Result<Device>
    suspend fun delete(id: DeviceId): Result<Unit>
    suspend fun getActive(): Result<List<Device>>
}
