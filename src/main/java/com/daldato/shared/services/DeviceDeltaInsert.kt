/*
 * Adds a device from a delta only when its id has no entry yet, returning true if it was added and
 * false otherwise.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DevicePermissions
import com.daldato.shared.domain.DeviceStatus

internal class DeviceDeltaInsert(
    private val device: Device,
    private val service: DeviceTrustService,
) : (LocalServiceState) -> Boolean {
    override fun invoke(s: LocalServiceState): Boolean {
        // Rejects the local device and any incoming status other than TRUSTED, VERIFIED or ACTIVE.
        require(device.deviceId != service.localDevice && device.status in setOf(DeviceStatus.TRUSTED, DeviceStatus.VERIFIED, DeviceStatus.ACTIVE))
        require(DeviceTrustService.publicIdentity(device).size == 33)
        return if (s.devices[device.deviceId.value] != null) {
            false
        } else {
            // Whatever status and permissions arrive, the stored copy is set to TRUSTED with
            // default permissions.
            s.devices[device.deviceId.value] = device.copy(
                status = DeviceStatus.TRUSTED,
                permissions = DevicePermissions()
            )
            true
        }
    }
}
