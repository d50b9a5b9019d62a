/*
 * Records a device of another party as TRUSTED the first time it is seen. An existing record is
 * never changed: it must not be REVOKED and must have the same user, otherwise check throws
 * IllegalStateException. A different identity key raises IDENTITY_CHANGED instead of replacing the
 * stored key.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.Device
import com.daldato.shared.domain.DeviceStatus

internal class TrustPeerOnFirstUseAction(private val peer: Device) :
    (LocalServiceState) -> Unit {
    override fun invoke(state: LocalServiceState) {
        val existing = state.devices[peer.deviceId.value]
        if (existing != null) {
            check(existing.status != DeviceStatus.REVOKED && existing.userId == peer.userId)
            if (existing.identityKeyPublic != peer.identityKeyPublic)
                throw ApplicationServiceException(ApplicationFailure.IDENTITY_CHANGED)
        } else {
            state.devices[peer.deviceId.value] =
                peer.copy(status = DeviceStatus.TRUSTED)
        }
    }
}
