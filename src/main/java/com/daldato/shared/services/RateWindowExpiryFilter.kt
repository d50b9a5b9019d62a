/*
 * Predicate that drops rate windows started 3,600,000 ms (one hour) or more before the authority's
 * current time.
 */
package com.daldato.shared.services

internal class RateWindowExpiryFilter(private val authority: IdentityAuthority) :
    (Map.Entry<String, RateWindow>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, RateWindow>): Boolean =
        authority.now() - entry.value.startedAt >= 3_600_000L
}
