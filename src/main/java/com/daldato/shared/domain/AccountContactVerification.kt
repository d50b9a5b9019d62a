/*
 * Records verification status for each contact channel and derives two flags from it, with
 * onboarding gated on verification.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
data class AccountContactVerification(
    val mobile: ContactVerificationStatus = ContactVerificationStatus.REQUIRED,
    val email: ContactVerificationStatus = ContactVerificationStatus.NOT_PROVIDED,
    val pendingMobile: ContactVerificationStatus? = null,
    val pendingEmail: ContactVerificationStatus? = null,
    val provider: ContactVerificationStatus = ContactVerificationStatus.NOT_PROVIDED,
) {
    /**
     * True when any one of provider, mobile or email is VERIFIED; pending states are ignored.
     */
    val accountVerified: Boolean
        get() = provider == ContactVerificationStatus.VERIFIED ||
            mobile == ContactVerificationStatus.VERIFIED ||
            email == ContactVerificationStatus.VERIFIED

    /**
     * A pending email change blocks onboarding even when the account is verified.
     */
    val allowsOnboarding: Boolean
        get() = accountVerified && pendingEmail == null
}
