/*
 * Predicate that selects challenges whose public expiry time is at or before the authority's
 * current clock.
 */
package com.daldato.shared.services

internal class ChallengeExpiryFilter(private val authority: IdentityAuthority) :
    (Map.Entry<String, AuthorityChallenge>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, AuthorityChallenge>): Boolean =
        entry.value.public.expiresAt <= authority.now().toLong()
}
