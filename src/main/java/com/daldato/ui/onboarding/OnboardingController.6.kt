package com.daldato.ui.onboarding

import com.daldato.shared.domain.LegalDocumentId
import com.daldato.ui.localization.Strings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class OnboardingController(
    private val clock: Clock,
    private val emailService: AccountEmailVerification?,
    private val buildInfo: BuildInfo,
) {
    private var mobileEntryConfirmed = false

    val emailValid: Boolean get() = VerificationInput.isValidEmail(email)

    suspend fun confirmOnboarding(): Boolean {
        // Preview builds skip the account call and all checks, going straight to the profile step.
        if (developmentPreview) {
            setConfirmationCompleted(true)
            setCorrectionRequested(false)
            setStep(OnboardingStep.PROFILE)
            return true
        }
        val app = binding ?: return false
        if (busy || !googleAuthenticated) return false
        // Renewal alone authorises the call; otherwise the mobile entry must have been confirmed
        // and the destination must still be valid.
        val authorisedForRenewal = reconsentRequired
        val authorisedForMobileVerification = mobileEntryConfirmed && destinationValid
        if (!authorisedForRenewal && !authorisedForMobileVerification ||
            !legalDocumentsReady ||
            googleEmail.isBlank()
        ) return false

        setBusy(true)
        setError(null)
        return try {
            val documents = authoritativeState?.documents
                ?.map { it.document!! }
                ?: return false
            // The confirmation needs exactly one terms and one privacy document; none or a
            // duplicate fails without calling the app.
            val terms = documents.singleOrNull { it.id == LegalDocumentId.TERMS } ?: return false
            val privacy = documents.singleOrNull { it.id == LegalDocumentId.PRIVACY } ?: return false
            // A renewal only re-records consent; a first confirmation also records the mobile destination.
            val result = if (reconsentRequired) {
                app.renewConsent(
                    terms.version,
                    terms.revision,
                    terms.locale,
                    privacy.version,
                    privacy.revision,
                    privacy.locale,
                )
            } else {
                app.confirmAndComplete(
                    VerificationInput.mobileDestination(dialCode, mobileNumber),
                    terms.version,
                    terms.revision,
                    terms.locale,
                    privacy.version,
                    privacy.revision,
                    privacy.locale,
                    buildInfo.versionName,
                )
            }
            result.onSuccess { state ->
                setAuthoritativeState(state)
                setConfirmationCompleted(true)
                setReconsentRequired(false)
                setCorrectionRequested(false)
                setStep(OnboardingStep.PROFILE)
            }
            result.onFailure {
                setError(Strings.legal_record_unavailable)
            }
            result.isSuccess
        } catch (cancelled: CancellationException) {
            // Cancellation is rethrown before the general catch so the coroutine stops instead of
            // being reported as a legal-record error.
            throw cancelled
        } catch (e: Exception) {
            setError(Strings.legal_record_unavailable)
            false
        } finally {
            // Busy is cleared on every exit, including cancellation and the early return when
            // documents are absent, so the confirm action cannot stay locked.
            setBusy(false)
        }
    }

    fun changeConfirmation() {
        setCorrectionRequested(true)
        setConfirmationCompleted(false)
        // The mobile entry must be confirmed again before a non-renewal confirmation is accepted.
        mobileEntryConfirmed = false
        setStep(OnboardingStep.MOBILE)
    }

    fun updateEmail(text: String) {
        // Edits are ignored while a code is being sent or awaited, so the destination cannot
        // change under a pending code.
        when (emailVerification) {
            is VerificationState.CodeSent, is VerificationState.Sending -> return
            else -> Unit
        }
        // Input is capped at 254 characters.
        setEmail(text.take(254))
        // Any edit resets an errored or non-entry state to a clean entry state, so a stale error
        // is not shown for new text.
        if (emailVerification !is VerificationState.EnterDestination ||
            (emailVerification as VerificationState.EnterDestination).error != null
        ) {
            setEmailVerification(VerificationState.EnterDestination())
        }
    }

    fun updateEmailCode(text: String) {
        setEmailCode(VerificationInput.cleanCode(text))
        (emailVerification as? VerificationState.CodeSent)
            ?.takeIf { it.error == VerificationError.INVALID_CODE }
            ?.let { setEmailVerification(it.copy(error = null)) }
    }

    suspend fun sendEmailCode() {
        val verifier = emailService ?: return
        // A second send is ignored while one is in flight, and email is only sent after the mobile
        // number is verified.
        if (!mobileVerified || emailVerification is VerificationState.Sending) return
        if (!emailValid) {
            setEmailVerification(
                VerificationState.EnterDestination(VerificationError.INVALID_DESTINATION),
            )
            return
        }
        val destination = email.trim()
        setEmailVerification(VerificationState.Sending)
        val nextState = when (val result = verifier.sendCode(destination)) {
            is SendCodeResult.Sent -> {
                setEmailCode("")
                // Both deadlines use one timestamp; with resendAfterSeconds 30 and
                // expiresInSeconds 300, resend opens at +30s and the code expires at +300s.
                val issuedAt = clock.now()
                VerificationState.CodeSent(
                    destination = VerificationInput.masked(
                        VerificationChannel.EMAIL,
                        destination,
                    ),
                    resendAt = issuedAt + result.resendAfterSeconds.toDuration(DurationUnit.SECONDS),
                    expiresAt = result.expiresInSeconds
                        ?.let { issuedAt + it.toDuration(DurationUnit.SECONDS) },
                )
            }

            is SendCodeResult.Failed -> VerificationState.EnterDestination(result.error)
        }
        setEmailVerification(nextState)
    }

    fun emailCodeExpired(now: Instant = clock.now()): Boolean {
        val current = emailVerification as? VerificationState.CodeSent ?: return false
        // A code without an expiry never reports as expired; expiry is inclusive of the exact
        // instant.
        return current.expiresAt?.let { now >= it } == true
    }

    suspend fun resendEmailCode() {
        val current = emailVerification as? VerificationState.CodeSent ?: return
        if (clock.now() < current.resendAt) return
        // The state leaves CodeSent first, because sendEmailCode rejects a send while Sending but
        // not while CodeSent.
        setEmailVerification(VerificationState.EnterDestination())
        sendEmailCode()
    }

    companion object
}
