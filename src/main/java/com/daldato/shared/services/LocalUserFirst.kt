/*
 * Sorts devices of the local device's user before all other devices, and treats devices within
 * each group as equal.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device

internal class LocalUserFirst(private val local: Device) : Comparator<Device> {
    override fun compare(a: Device, b: Device): Int = compareValues(
        if (a.userId == local.userId) 0 else 1,
        if (b.userId == local.userId) 0 else 1,
    )
}
