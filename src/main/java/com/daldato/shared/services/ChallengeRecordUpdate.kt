/*
 * Records a newly issued bootstrap challenge in the authority state. It first drops the challenges
 * this request supersedes, then stores the new one under its id with the hashed lookup and zero
 * attempts. When there is a signed-in owner, it also marks that owner's contact on the request's
 * channel as pending.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapChallenge
import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.OtpChannel

internal class ChallengeRecordUpdate(
    private val challenge: BootstrapChallenge, private val hashed: String,
    private val request: BootstrapOtpRequest, private val issued: ProviderOtpChallenge,
    private val owner: DeviceSession?,
) : (AuthorityState) -> Unit {
    override fun invoke(s: AuthorityState) {
        // The new challenge is not in the map yet, so this filter can never remove it.
        s.challenges.entries.removeAll(SupersededChallengeFilter(hashed, request))
        s.challenges[challenge.id] = AuthorityChallenge(
            challenge, hashed, request.installation, request.identityPublicKey.copyOf(),
            issued.id, 0, false, owner?.userId,
        )
        owner?.let { session ->
            val contacts = s.contacts[session.userId.value] ?: error("Required value was null.")
            if (request.channel == OtpChannel.EMAIL) {
                contacts.pendingEmail = hashed
                contacts.emailState = ContactVerificationStatus.PENDING
            } else {
                contacts.pendingMobile = hashed
                contacts.mobileState = ContactVerificationStatus.PENDING
            }
        }
    }
}
