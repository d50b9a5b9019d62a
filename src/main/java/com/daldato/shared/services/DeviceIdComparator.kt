/*
 * Orders devices by the natural order of their deviceId values, so sorting yields ascending ids.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device

import kotlin.comparisons.compareValues

internal class DeviceIdComparator<T> : Comparator<Device> {
    override fun compare(a: Device, b: Device): Int {
        return compareValues(a.deviceId.value, b.deviceId.value)
    }
}
