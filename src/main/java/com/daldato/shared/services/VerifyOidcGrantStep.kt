/*
 * Completes an OIDC sign-in for a reserved, unexpired OIDC challenge. The provider identity's key
 * finds the user or creates one. The provider's email then becomes that user's email mapping,
 * unless another account already owns it. The step marks the email as GOOGLE_OIDC-sourced, deletes
 * the challenge and issues a device credential.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.UserId
import java.util.UUID

internal class VerifyOidcGrantStep(
    private val challengeId: String,
    private val authority: IdentityAuthority,
    private val identity: OidcIdentity,
) : (AuthorityState) -> DeviceCredential {
    override fun invoke(s: AuthorityState): DeviceCredential {
        val challenge = s.oidcChallenges[challengeId] ?: authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        if (!challenge.inProgress || challenge.public.expiresAt <= authority.now()) {
            authority.fail(CommunicationsFailure.CHALLENGE_EXPIRED)
        }
        val provider = authority.providerLookup(s, identity)
        val user = s.accounts.getOrPut(provider) { UserId(UUID.randomUUID().toString()) }
        val contacts = s.contacts.getOrPut(user.value) { AuthorityContacts() }
        // A user already linked to a different provider key cannot be relinked.
        if (contacts.provider != null && contacts.provider != provider) {
            authority.fail(CommunicationsFailure.NOT_AUTHORIZED)
        }
        contacts.provider = provider
        // An IllegalArgumentException from lookup, which this step treats as an unusable email,
        // ends the step as an authentication failure.
        val email = try {
            authority.lookup(s, OtpChannel.EMAIL, identity.email)
        } catch (e: IllegalArgumentException) {
            authority.fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        }
        val owner = s.accounts[email]
        // An email already mapped to another account blocks the sign-in instead of being taken
        // over.
        if (owner != null && owner != user) authority.fail(CommunicationsFailure.NOT_AUTHORIZED)
        // Drop the user's previous email mapping once the provider email replaces it.
        contacts.email?.takeIf { it != email && s.accounts[it] == user }?.let { s.accounts.remove(it) }
        s.accounts[email] = user
        contacts.email = email
        contacts.pendingEmail = null
        contacts.emailState = null
        contacts.verifiedEmail = identity.email
        // VerifyIdentityStep reads this marker and does not replace the email with an OTP-verified
        // one.
        contacts.emailSource = "GOOGLE_OIDC"
        s.oidcChallenges.remove(challengeId)
        return authority.issueCredential(s, user, challenge.installation, challenge.key)
    }
}
