/*
 * Marks a target device REVOKED when it shares the actor's user. It drops pending link challenges
 * naming the target and returns the revision from before bumping it.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

internal class RevokeAction(
  private val target: DeviceId,
  private val actor: DeviceId
) : (LocalServiceState) -> Long {
  override fun invoke(s: LocalServiceState): Long {
    val d = checkNotNull(s.devices[target.value])
    // getValue throws NoSuchElementException when the actor has no record.
    require(d.userId == s.devices.getValue(actor.value).userId) { "Cannot revoke another account's device" }
    s.devices[target.value] = d.copy(status = DeviceStatus.REVOKED)
    s.challenges.entries.removeAll(RevokeChallengeFilter(target))
    return s.registryRevision.also { s.registryRevision++ }
  }
}
