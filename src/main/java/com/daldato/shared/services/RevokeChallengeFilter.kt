/*
 * Predicate for removeAll that matches stored link challenges whose candidate is the target, so
 * RevokeAction can drop them.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.DeviceId

internal class RevokeChallengeFilter(private val target: DeviceId) :
  (Map.Entry<String, SignedLinkChallenge>) -> Boolean {
  override fun invoke(entry: Map.Entry<String, SignedLinkChallenge>) =
    entry.value.challenge.candidate == target
}
