/*
 * Writes a device from a delta, overwriting any existing entry for its id, after checking it
 * belongs to the origin's user.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

internal class DeviceDeltaReplace(
    private val device: Device,
    private val origin: DeviceId,
    private val service: DeviceTrustService,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        val existing = s.devices[device.deviceId.value]
        require(device.userId == s.devices.getValue(origin.value).userId)
        if (existing != null) {
            // An existing entry's identityKeyPublic must compare equal to the incoming one, and a
            // REVOKED entry can only be overwritten by another REVOKED one.
            require(existing.identityKeyPublic == device.identityKeyPublic) { "Identity replacement requires explicit linking" }
            check(!(existing.status == DeviceStatus.REVOKED && device.status != DeviceStatus.REVOKED))
        }
        // The local device keeps its own status unless the delta revokes it.
        s.devices[device.deviceId.value] =
            if (device.deviceId == service.localDevice && existing != null && device.status != DeviceStatus.REVOKED) {
                device.copy(status = existing.status)
            } else {
                device
            }
    }
}
