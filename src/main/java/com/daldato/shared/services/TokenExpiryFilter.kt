/*
 * Predicate that selects tokens whose expiry is at or before the authority's current time.
 */
package com.daldato.shared.services

internal class TokenExpiryFilter(private val authority: IdentityAuthority) :
    (Map.Entry<String, AuthorityToken>) -> Boolean {
    override fun invoke(entry: Map.Entry<String, AuthorityToken>): Boolean =
        entry.value.expiresAt <= authority.now().toLong()
}
