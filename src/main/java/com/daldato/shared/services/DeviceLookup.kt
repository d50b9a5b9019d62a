/*
 * Reads the device stored under the given id, yielding null when no entry exists.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceId

internal class DeviceLookup(private val id: DeviceId) : (LocalServiceState) -> Device? {
    override fun invoke(it: LocalServiceState): Device? = it.devices[id.value]
}
