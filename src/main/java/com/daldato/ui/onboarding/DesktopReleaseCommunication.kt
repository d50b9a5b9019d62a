package com.daldato.ui.onboarding

import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.services.HttpIdentityBackend
import com.daldato.shared.services.ProductionCommunicationRuntime

class DesktopReleaseCommunication(
    val backend: HttpIdentityBackend,
    private val runtime: ProductionCommunicationRuntime,
) {
    val selfChat: suspend (String) -> Result<Unit> = runtime::sendSelf

    val mobileConfirmation: MobileConfirmationService = object : MobileConfirmationService {
        // Any failure to load the verified session, or a session without a mobile contact, yields
        // null rather than an error.
        override suspend fun status(): ContactVerificationStatus? =
            backend.currentVerifiedSession()
                .getOrNull()
                ?.contacts
                ?.mobile

        // A failed confirmation call is reported only as false; the error itself is dropped.
        override suspend fun confirm(e164: String): Boolean =
            backend.confirmMobile(e164).isSuccess
    }

    /**
     * Lines go to standard error, prefixed with the desktop app tag.
     */
    val models: (String) -> Unit = { System.err.println("DaldaTo Desktop $it") }
}
