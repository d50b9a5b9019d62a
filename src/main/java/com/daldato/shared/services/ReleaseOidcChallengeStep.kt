/*
 * Clears the in-progress flag on a stored OIDC challenge, and does nothing if that id is no longer
 * stored.
 */
package com.daldato.shared.services

internal class ReleaseOidcChallengeStep(
    private val challengeId: String,
) : (AuthorityState) -> Unit {
    override fun invoke(s: AuthorityState) {
        s.oidcChallenges[challengeId]?.inProgress = false
    }
}
