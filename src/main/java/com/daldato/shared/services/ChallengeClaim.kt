package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsFailure

internal class ChallengeClaim(
    private val challengeId: String,
    private val authority: IdentityAuthority,
) : (AuthorityState) -> AuthorityOidcChallenge {
    // Claim the challenge so concurrent redemption observes one in-progress attempt,
    // and hand back a copy holding its own copy of the key.
    override fun invoke(state: AuthorityState): AuthorityOidcChallenge {
        val challenge = state.oidcChallenges[challengeId] ?: authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        if (challenge.public.expiresAt <= authority.now()) authority.fail(CommunicationsFailure.CHALLENGE_EXPIRED)
        // Only one redemption may hold the challenge at a time, and a second caller is turned away
        // as invalid.
        if (challenge.inProgress) authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        // The attempt is counted before redemption is known, so a failed redemption still uses up
        // one of the three tries.
        if (challenge.attempts >= 3) authority.fail(CommunicationsFailure.TOO_MANY_ATTEMPTS)
        challenge.attempts += 1
        challenge.inProgress = true
        // The returned copy carries its own key array, so clearing or changing it leaves the
        // stored challenge's key untouched.
        return challenge.copy(key = challenge.key.copyOf())
    }
}
