package com.daldato.ui.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlin.Pair
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * A null emailOtpSignIn turns requestEmailOtp and verifyEmailOtp into silent no-ops;
 * emailOtpSignInAvailable exposes this to the UI.
 */
class OnboardingController private constructor(
    private val clock: Clock,
    private val emailOtpSignIn: EmailOtpAccountSignIn?,
) {

    // Email and mobile are the identity tuple.
    private var emailOtpRequestedFor: Pair<String, String>? = null

    private var mobileEntryConfirmed = false

    val emailOtpSignInAvailable: Boolean
        get() = emailOtpSignIn != null

    var emailAuthPhase: EmailAuthPhase by mutableStateOf(EmailAuthPhase.ENTER_DETAILS)
        private set

    var emailAuthError: EmailAuthError? by mutableStateOf(null)
        private set

    var emailOtpCode: String by mutableStateOf("")
        private set

    var emailOtpResendAt: Instant? by mutableStateOf(null)
        private set

    var emailOtpExpiresAt: Instant? by mutableStateOf(null)
        private set

    val emailOtpSignInBusy: Boolean
        get() = emailAuthPhase == EmailAuthPhase.SENDING ||
            emailAuthPhase == EmailAuthPhase.VERIFYING

    val emailOtpRequestSent: Boolean
        get() = emailAuthPhase == EmailAuthPhase.ENTER_CODE ||
            emailAuthPhase == EmailAuthPhase.VERIFYING

    /**
     * Mirrors the early-return guards in requestEmailOtp, so an enabled send button never hits a
     * silent return.
     */
    val canSendEmailOtp: Boolean
        get() = emailOtpSignInAvailable &&
            !emailOtpSignInBusy &&
            !busy &&
            emailValid &&
            destinationValid

    /**
     * Mobile entry is reset only when sign-in succeeded and produced a different email; a failed
     * or same-account sign-in keeps what the user entered.
     */
    suspend fun switchGoogleAccount() {
        val previousGoogleEmail = googleEmail
        signInWithGoogle()
        if (googleSignInError == null && googleEmail != previousGoogleEmail) {
            mobileNumber = ""
            mobileEntryConfirmed = false
            confirmationCompleted = false
            step = OnboardingStep.MOBILE
        }
    }

    suspend fun requestEmailOtp() {
        val provider = emailOtpSignIn ?: return
        if (emailOtpSignInBusy || busy) return
        if (!emailValid) {
            emailAuthError = EmailAuthError.INVALID_EMAIL
            return
        }
        if (!destinationValid) {
            emailAuthError = EmailAuthError.INVALID_MOBILE
            return
        }
        val cleanEmail = email.trim()
        val mobile = destination
        val priorPhase = emailAuthPhase
        emailAuthPhase = EmailAuthPhase.SENDING
        emailAuthError = null
        try {
            when (val result = provider.requestOtp(cleanEmail, mobile)) {
                is EmailOtpRequestResult.Sent -> {
                    // Records which email and mobile pair this code was sent for.
                    emailOtpRequestedFor = cleanEmail to mobile
                    emailOtpCode = ""
                    // A negative resend delay is clamped to zero, so resending is allowed
                    // immediately rather than at a past instant.
                    emailOtpResendAt = clock.now() + result.resendAfterSeconds.coerceAtLeast(0).seconds
                    // Stays null when the provider gives no expiry.
                    emailOtpExpiresAt = result.expiresInSeconds?.let { clock.now() + it.seconds }
                    emailAuthPhase = EmailAuthPhase.ENTER_CODE
                }
                is EmailOtpRequestResult.Failed -> {
                    emailAuthError = result.error
                    // A failed resend keeps the user on code entry, because the code sent earlier
                    // may still be valid.
                    emailAuthPhase = if (priorPhase == EmailAuthPhase.ENTER_CODE) {
                        EmailAuthPhase.ENTER_CODE
                    } else {
                        EmailAuthPhase.ENTER_DETAILS
                    }
                    provider.diagnostic("EMAIL_AUTH_REQUEST_FAILED reason=${result.error}")
                }
            }
        } catch (cancellation: CancellationException) {
            emailAuthPhase = priorPhase
            throw cancellation
        } catch (e: Exception) {
            emailAuthError = EmailAuthError.UNEXPECTED
            emailAuthPhase = if (priorPhase == EmailAuthPhase.ENTER_CODE) {
                priorPhase
            } else {
                EmailAuthPhase.ENTER_DETAILS
            }
            provider.diagnostic("EMAIL_AUTH_REQUEST_FAILED reason=UNEXPECTED")
        }
    }

    suspend fun verifyEmailOtp() {
        val provider = emailOtpSignIn ?: return
        // Codes are only checked after a send succeeded, and never while a check is in flight.
        if (emailAuthPhase != EmailAuthPhase.ENTER_CODE || busy) {
            return
        }
        // Six decimal digits, ASCII-only.
        if (!emailOtpCode.matches(Regex("[0-9]{6}"))) {
            emailAuthError = EmailAuthError.INVALID_CODE
            return
        }
        emailAuthPhase = EmailAuthPhase.VERIFYING
        emailAuthError = null
        try {
            when (val result = provider.verifyOtp(emailOtpCode)) {
                is EmailOtpVerifyResult.Verified -> {
                    // A verified access code is consumed immediately.
                    emailOtpCode = ""
                    mobileEntryConfirmed = true
                    // Poll until the account state becomes available.
                    for (attempt in 0 until 20) {
                        refresh()
                        if (accountVerification != null) break
                        delay(250)
                    }
                    // On timeout, the flow returns to details entry because the consumed code
                    // cannot be reused.
                    if (accountVerification == null) {
                        emailAuthError = EmailAuthError.SESSION_FAILURE
                        emailAuthPhase = EmailAuthPhase.ENTER_DETAILS
                        provider.diagnostic("EMAIL_AUTH_ACCOUNT_STATE_UNAVAILABLE")
                        return
                    }
                    emailAuthPhase = EmailAuthPhase.SIGNED_IN
                    provider.diagnostic("EMAIL_AUTH_SIGNED_IN step=$step")
                }
                is EmailOtpVerifyResult.Failed -> {
                    emailAuthError = result.error
                    // Only a wrong code is cleared; for other errors the typed code is kept so the
                    // user can retry it.
                    if (result.error == EmailAuthError.INVALID_CODE) {
                        emailOtpCode = ""
                    }
                    emailAuthPhase = EmailAuthPhase.ENTER_CODE
                    provider.diagnostic("EMAIL_AUTH_VERIFY_FAILED reason=${result.error}")
                }
            }
        } catch (cancellation: CancellationException) {
            // Cancellation returns to code entry with the typed code kept, so verification can be
            // retried.
            emailAuthPhase = EmailAuthPhase.ENTER_CODE
            throw cancellation
        } catch (e: Exception) {
            emailAuthError = EmailAuthError.UNEXPECTED
            emailAuthPhase = EmailAuthPhase.ENTER_CODE
            provider.diagnostic("EMAIL_AUTH_VERIFY_FAILED reason=UNEXPECTED")
        }
    }

    companion object
}
