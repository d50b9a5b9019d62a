/*
 * Completes an OTP challenge that VerifyPendingChallengeStep has already marked in progress. The
 * challenge must be unexpired and must match the verified channel and lookup key. The step then
 * binds the identifier to a user, either the challenge's own user or one found or created by the
 * lookup key. It rewrites that user's contact record and the accounts map, deletes the challenge
 * so it cannot be reused, and issues a device credential for the challenge's installation and key.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.DeviceCredential
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.UserId
import java.util.UUID

internal class VerifyIdentityStep(
    private val request: BootstrapVerification,
    private val authority: IdentityAuthority,
    private val verified: VerifiedIdentifier,
) : (AuthorityState) -> DeviceCredential {
    override fun invoke(s: AuthorityState): DeviceCredential {
        val challenge = s.challenges[request.challengeId] ?: authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        // A challenge that was never reserved, or was released by a failure step, is reported as
        // expired, the same as one past expiresAt.
        if (!challenge.inProgress || challenge.public.expiresAt <= authority.now()) {
            authority.fail(CommunicationsFailure.CHALLENGE_EXPIRED)
        }
        if (verified.channel != challenge.public.channel || authority.lookup(s, verified.channel, verified.identifier) != challenge.lookup) {
            authority.fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        }
        // A challenge without a user signs in or registers by the verified identifier.
        val user = challenge.user ?: s.accounts.getOrPut(challenge.lookup) { UserId(UUID.randomUUID().toString()) }
        val existing = s.accounts[challenge.lookup]
        // This check only matters for a user-bound challenge. When challenge.user is null, the
        // getOrPut above has just made the lookup map to user.
        if (existing != null && existing != user) authority.fail(CommunicationsFailure.NOT_AUTHORIZED)
        val contacts = s.contacts.getOrPut(user.value) { AuthorityContacts() }
        // For a user adding a contact, the identifier must still be the pending one, because a
        // contact replaced or cleared since the challenge was issued invalidates it.
        if (challenge.user != null) {
            val pending = if (challenge.public.channel == OtpChannel.EMAIL) contacts.pendingEmail else contacts.pendingMobile
            if (pending != challenge.lookup) authority.fail(CommunicationsFailure.CHALLENGE_INVALID)
        }
        val previous = if (challenge.public.channel == OtpChannel.MOBILE) contacts.mobile else contacts.email
        // Unmaps the old identifier on this channel so it no longer resolves to the user, and
        // keeps it when the same identifier is re-verified.
        if (previous != null && previous != challenge.lookup) s.accounts.remove(previous)
        s.accounts[challenge.lookup] = user
        if (challenge.public.channel == OtpChannel.MOBILE) {
            contacts.mobile = challenge.lookup
            contacts.pendingMobile = null
            contacts.mobileState = null
            // Only the mobile branch has a confirmed value to reset. The email branch leaves its
            // verified email to the block below.
            contacts.confirmedMobile = null
        } else {
            contacts.email = challenge.lookup
            contacts.pendingEmail = null
            contacts.emailState = null
        }
        // The email is recorded as OTP-verified only for sign-in or registration, and never
        // overwrites an email that the OIDC grant step marked GOOGLE_OIDC.
        if (
            challenge.public.channel == OtpChannel.EMAIL &&
            challenge.user == null &&
            contacts.emailSource != "GOOGLE_OIDC"
        ) {
            contacts.verifiedEmail = verified.identifier
            contacts.emailSource = "EMAIL_OTP"
        }
        if ((contacts.mobile ?: contacts.email ?: contacts.provider) == null) {
            authority.fail(CommunicationsFailure.AUTHENTICATION_FAILED)
        }
        s.challenges.remove(request.challengeId)
        return authority.issueCredential(s, user, challenge.installation, challenge.key)
    }
}
