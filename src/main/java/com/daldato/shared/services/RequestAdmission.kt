/*
 * Admits an OTP request against the authority state and returns the destination's lookup key. It
 * first purges expired tokens, challenges and rate windows. Before expired challenges are dropped,
 * they mark their owner's pending contact as expired, so that step must come first. Three limits
 * follow: a global cap on challenges, a per-key count and a resend cooldown. The count is
 * incremented only after all three pass.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.OtpChannel

internal class RequestAdmission(
    private val authority: IdentityAuthority, private val request: BootstrapOtpRequest,
    private val destination: String,
) : (AuthorityState) -> String {
    override fun invoke(s: AuthorityState): String {
        s.tokens.entries.removeAll(TokenExpiryFilter(authority))
        // Mark the pending contact of each expired challenge as expired before dropping it.
        s.challenges.values.filter { it.public.expiresAt <= authority.now().toLong() }
            .forEach { expired ->
                val user = expired.user ?: return@forEach
                // A challenge whose user has no contacts record is skipped here, but it is still
                // removed below.
                val contacts = s.contacts[user.value] ?: return@forEach
                if (expired.public.channel == OtpChannel.EMAIL &&
                    contacts.pendingEmail == expired.lookup
                ) contacts.emailState = ContactVerificationStatus.EXPIRED
                if (expired.public.channel == OtpChannel.MOBILE &&
                    contacts.pendingMobile == expired.lookup
                ) contacts.mobileState = ContactVerificationStatus.EXPIRED
            }
        s.challenges.entries.removeAll(ChallengeExpiryFilter(authority))
        s.rates.entries.removeAll(RateWindowExpiryFilter(authority))
        val key = authority.lookup(s, request.channel, destination)
        if (s.challenges.size >= 1_000) authority.fail(CommunicationsFailure.RATE_LIMITED)
        // An unseen key starts a window at the current time with count zero, and the window is
        // purged one hour after it starts.
        val rate = s.rates.getOrPut(key) { RateWindow(authority.now().toLong(), 0) }
        if (rate.count >= 5) authority.fail(CommunicationsFailure.RATE_LIMITED)
        if (s.challenges.values.any {
                it.lookup == key && it.public.resendAfter > authority.now().toLong()
        }
        ) authority.fail(CommunicationsFailure.RESEND_COOLDOWN)
        // Example: a window at count 4 passes and becomes 5. The count check above then rejects
        // that key until the window expires.
        rate.count += 1
        return key
    }
}
