/*
 * Orders DeviceId instances by comparing their value fields with compareValues, so sorting follows
 * those values' natural order.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.DeviceId

import java.util.Comparator

class DeviceIdValueComparator<T> : Comparator<DeviceId> {
    override fun compare(a: DeviceId, b: DeviceId): Int = compareValues(a.value, b.value)
}
