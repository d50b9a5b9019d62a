/*
 * Returns every stored device as a new list, detached from the map's values view.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device

internal object DevicesList : (LocalServiceState) -> List<Device> {
    override fun invoke(it: LocalServiceState): List<Device> = it.devices.values.toList()
}
