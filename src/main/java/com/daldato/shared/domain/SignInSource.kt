package com.daldato.shared.domain

/**
 * Authentication-source values. Verification is judged with
 * [ContactVerificationStatus] on the account's [AccountContactVerification].
 */
object SignInSource {
    const val GOOGLE_OIDC = "GOOGLE_OIDC"
    /**
     * These strings are compared by exact value in verified; any other source, including null,
     * never counts as verified.
     */
    const val EMAIL_OTP = "EMAIL_OTP"

    /**
     * The email counts as verified only when it is marked verified and either
     * came from Google OIDC with a verified provider, or from an email OTP.
     */
    fun verified(
        contacts: AccountContactVerification,
        emailSource: String?,
    ): Boolean = contacts.email == ContactVerificationStatus.VERIFIED &&
        (emailSource == GOOGLE_OIDC && contacts.provider == ContactVerificationStatus.VERIFIED ||
            emailSource == EMAIL_OTP)
}
