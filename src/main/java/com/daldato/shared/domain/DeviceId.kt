package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * A value class, so a map keyed by it encodes as a plain JSON object (`{"d1":3}`), as the stored
 * sync vector clocks are.
 */
@Serializable
@JvmInline
value class DeviceId(val value: String) : Comparable<DeviceId> {
    /**
     * Ordering is plain String order of value, so "d10" sorts before "d2".
     */
    override fun compareTo(other: DeviceId): Int = value.compareTo(other.value)
}
