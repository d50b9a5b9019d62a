/*
 * Fails unless the origin is the recorded primary, then returns whether the device belongs to the
 * origin's user; an origin with no entry makes getValue throw.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId

internal class DeviceDeltaOwnCheck(
    private val origin: DeviceId,
    private val device: Device,
) : (LocalServiceState) -> Boolean {
    override fun invoke(s: LocalServiceState): Boolean {
        check(s.primary == origin.value) { "Device delta requires primary origin" }
        return device.userId == s.devices.getValue(origin.value).userId
    }
}
