/*
 * Stores a peer as VERIFIED, inserting it if absent, but throws IllegalStateException when the
 * stored entry is already REVOKED.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceStatus

internal class ApprovePeerUpdate(
    private val peer: Device,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        val existing = s.devices[peer.deviceId.value]
        check(existing?.status != DeviceStatus.REVOKED)
        s.devices[peer.deviceId.value] = peer.copy(status = DeviceStatus.VERIFIED)
    }
}
