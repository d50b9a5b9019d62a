/*
 * Reserves a stored OTP challenge for a single verification attempt. The step rejects it if it is
 * expired, already reserved or out of attempts. Otherwise it counts the attempt, sets inProgress
 * (which VerifyIdentityStep requires), and returns a copy whose key array is separate from the
 * stored one.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.CommunicationsFailure

internal class VerifyPendingChallengeStep(
    private val request: BootstrapVerification,
    private val authority: IdentityAuthority,
) : (AuthorityState) -> AuthorityChallenge {
    override fun invoke(s: AuthorityState): AuthorityChallenge {
        val challenge = s.challenges[request.challengeId] ?: authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        if (challenge.public.expiresAt <= authority.now()) authority.fail(CommunicationsFailure.CHALLENGE_EXPIRED)
        if (challenge.inProgress) authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        // With the counter starting at 0, reservations at counts 0 to 4 succeed, so the sixth
        // attempt fails.
        if (challenge.attempts >= 5) authority.fail(CommunicationsFailure.TOO_MANY_ATTEMPTS)
        challenge.attempts += 1
        challenge.inProgress = true
        return challenge.copy(key = challenge.key.copyOf())
    }
}
