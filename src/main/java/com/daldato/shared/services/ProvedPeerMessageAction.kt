/*
 * Records that a device proved itself in a peer message: VERIFIED becomes ACTIVE, ACTIVE stays,
 * and TRUSTED is left untouched.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

internal class ProvedPeerMessageAction(
  private val id: DeviceId
) : (LocalServiceState) -> Unit {
  override fun invoke(s: LocalServiceState) {
    val d = checkNotNull(s.devices[id.value])
    // A missing device, or any status outside these three such as REVOKED, throws
    // IllegalStateException.
    check(d.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE, DeviceStatus.TRUSTED))
    if (d.status != DeviceStatus.TRUSTED) s.devices[id.value] = d.copy(status = DeviceStatus.ACTIVE)
  }
}
