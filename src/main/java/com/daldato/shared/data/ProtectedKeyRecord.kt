/*
 * Serializable record tying a generic state payload to its version, slot, kind, context and
 * sending device.
 */
package com.daldato.shared.data

import com.daldato.shared.domain.DeviceId
import kotlinx.serialization.Serializable

@Serializable
internal data class ProtectedKeyRecord<T>(
    val version: Int,
    val slot: Long,
    val kind: String,
    val context: String,
    val sender: DeviceId,
    val state: T
) {
    /**
     * Fixed text keeps logs and string output from showing the state or sender.
     */
    override fun toString(): String = "ProtectedKeyRecord(redacted)"
}
