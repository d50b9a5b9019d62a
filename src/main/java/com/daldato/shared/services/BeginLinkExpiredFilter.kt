/*
 * Predicate over stored challenges that is true once a challenge's expiry is strictly before the
 * service's current time.
 */
package com.daldato.shared.services

internal class BeginLinkExpiredFilter(
    private val service: DeviceTrustService,
) : (Map.Entry<String, SignedLinkChallenge>) -> Boolean {
    override fun invoke(it: Map.Entry<String, SignedLinkChallenge>): Boolean {
        return it.value.challenge.expiresAt < service.now()
    }
}
