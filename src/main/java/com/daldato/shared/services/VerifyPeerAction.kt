/*
 * Marks a peer VERIFIED, either inserting it or overwriting the existing record. That record must
 * not be REVOKED and must carry the same identity key, otherwise IllegalArgumentException is
 * thrown.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceStatus

internal class VerifyPeerAction(private val peer: Device) :
    (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) {
        val existing = state.devices[peer.deviceId.value]
        // A missing record gives a null status, which passes this check.
        require(existing?.status != DeviceStatus.REVOKED)
        require(existing == null || existing.identityKeyPublic == peer.identityKeyPublic)
        state.devices[peer.deviceId.value] =
            peer.copy(status = DeviceStatus.VERIFIED)
    }
}
