/*
 * Records a sync acknowledgement root for a target device and returns the revision before
 * incrementing it.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

internal class SyncAcknowledgeUpdate(
    private val target: DeviceId,
    private val root: String,
) : (LocalServiceState) -> Long {
    override fun invoke(s: LocalServiceState): Long {
        // An unknown target, or one not VERIFIED or ACTIVE, fails before anything is written.
        val d = checkNotNull(s.devices[target.value])
        check(d.status in setOf(DeviceStatus.VERIFIED, DeviceStatus.ACTIVE))
        s.syncAcknowledgements[target.value] = root
        // Acknowledging promotes a VERIFIED device to ACTIVE; an ACTIVE one stays ACTIVE.
        s.devices[target.value] = d.copy(status = DeviceStatus.ACTIVE)
        return s.registryRevision++
    }
}
