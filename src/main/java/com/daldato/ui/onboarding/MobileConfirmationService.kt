package com.daldato.ui.onboarding

import com.daldato.shared.domain.ContactVerificationStatus

/**
 * Reads the contact-verification status and confirms a mobile number via [confirm].
 */
interface MobileConfirmationService {
    suspend fun status(): ContactVerificationStatus?

    /**
     * The number is passed in E.164 form; the Boolean reports whether confirmation succeeded.
     */
    suspend fun confirm(e164: String): Boolean
}
