/*
 * Records the outcome of a failed OTP check against shared state. The stored challenge is released
 * from in-progress first, so a missing user or contact record still leaves it unlocked. The step
 * returns null when the challenge, its user or that user's contacts are absent, and Unit once it
 * has run through to the status update.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapVerification
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.OtpChannel

internal class VerifyFailureStep(
    private val request: BootstrapVerification,
    private val authority: IdentityAuthority,
) : (AuthorityState) -> Unit? {
    override fun invoke(s: AuthorityState): Unit? {
        val challenge = s.challenges[request.challengeId] ?: return null
        challenge.inProgress = false
        val user = challenge.user ?: return null
        val contacts = s.contacts[user.value] ?: return null
        // The boundary counts as expired. For example, with expiresAt equal to now the status is
        // EXPIRED, and one tick earlier it is FAILED.
        val state = if (challenge.public.expiresAt <= authority.now()) ContactVerificationStatus.EXPIRED else ContactVerificationStatus.FAILED
        // The status is written only while the pending identifier is still the one this challenge
        // was issued for, so a contact changed since then keeps its own state.
        if (challenge.public.channel == OtpChannel.EMAIL && contacts.pendingEmail == challenge.lookup) contacts.emailState = state
        if (challenge.public.channel == OtpChannel.MOBILE && contacts.pendingMobile == challenge.lookup) contacts.mobileState = state
        return Unit
    }
}
