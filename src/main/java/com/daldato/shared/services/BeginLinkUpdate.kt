/*
 * Stores a signed link challenge under its id after pruning expired challenges.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.DeviceStatus

internal class BeginLinkUpdate(
    private val candidate: DeviceId,
    private val challenge: LinkChallenge,
    private val signed: SignedLinkChallenge,
    private val service: DeviceTrustService,
) : (LocalServiceState) -> Unit {
    override fun invoke(s: LocalServiceState) {
        s.challenges.entries.removeAll(BeginLinkExpiredFilter(service))
        // Caps pending challenges: with 16 still live after pruning, this fails and nothing is
        // stored.
        check(s.challenges.size < 16)
        // A revoked candidate cannot start linking again.
        check(s.devices[candidate.value]?.status != DeviceStatus.REVOKED)
        s.challenges[challenge.id] = signed
    }
}
