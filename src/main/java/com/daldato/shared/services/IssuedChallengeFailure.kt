/*
 * Runs for a signed-in owner when issuing an OTP fails, and marks that owner's verification status
 * on the request's channel as failed.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.BootstrapOtpRequest
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.DeviceSession
import com.daldato.shared.domain.OtpChannel

internal class IssuedChallengeFailure(
    private val owner: DeviceSession, private val request: BootstrapOtpRequest, private val hashed: String,
) : (AuthorityState) -> Unit {
    override fun invoke(s: AuthorityState) {
        val contact = s.contacts[owner.userId.value] ?: error("Required value was null.")
        // The pending hash must still equal this request's hash, so a newer challenge on the same
        // channel keeps its status.
        if (request.channel == OtpChannel.EMAIL && contact.pendingEmail == hashed) {
            contact.emailState = ContactVerificationStatus.FAILED
        }
        if (request.channel == OtpChannel.MOBILE && contact.pendingMobile == hashed) {
            contact.mobileState = ContactVerificationStatus.FAILED
        }
    }
}
