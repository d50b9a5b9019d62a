/*
 * Orders map entries by the value inside their DeviceId key, nulls first.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

private class DeviceIdEntryComparator<T>:Comparator<Map.Entry<DeviceId,T>> { override fun compare(a:Map.Entry<DeviceId,T>,b:Map.Entry<DeviceId,T>)=compareValues(a.key.value,b.key.value) }
