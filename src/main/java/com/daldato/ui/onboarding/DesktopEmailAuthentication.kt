/*
 * Drives desktop email sign-in by a one-time code in two calls. requestOtp checks the email and
 * E.164 mobile, asks OtpApplicationService for a challenge and keeps it in pending. verifyOtp
 * turns the typed code into an OtpCode, verifies it against that challenge and hands the resulting
 * session to bindAccount. Service failures are mapped through failureOf into EmailAuthError
 * values, and causeOf supplies the log text. verifyOtp needs an earlier successful requestOtp;
 * without one it reports CODE_EXPIRED.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.SignInSource
import com.daldato.shared.domain.UserId
import com.daldato.shared.domain.VerifiedAccountSession
import com.daldato.shared.services.OtpApplicationService

import java.util.concurrent.CancellationException

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/** Email one-time-code sign-in for desktop; binds the verified session to the account. */
class DesktopEmailAuthentication(
    private val backend: IdentityOnboardingBackend,
    private val bindAccount: suspend (VerifiedAccountSession) -> Unit,
    private val clearSession: () -> Unit,
    private val clock: Clock = Clock.System,
    private val log: (String) -> Unit = { System.err.println("DaldaTo Desktop email auth: $it") },
) : EmailOtpAccountSignIn {
    private val otp = OtpApplicationService(backend, clock::now)
    // The one outstanding challenge; each successful request replaces it, and verifyOtp clears it
    // on success or on an expired or exhausted code.
    private var pending: OtpChallenge? = null

    override fun diagnostic(stage: String) {
        log(stage)
    }

    override suspend fun requestOtp(email: String, mobileE164: String): EmailOtpRequestResult {
        val address = email.trim()
        if (!VerificationInput.isValidEmail(address)) {
            return EmailOtpRequestResult.Failed(EmailAuthError.INVALID_EMAIL)
        }
        // E.164: '+' followed by 7 to 15 digits, no leading zero
        if (!mobileE164.matches(Regex("\\+[1-9][0-9]{6,14}"))) {
            return EmailOtpRequestResult.Failed(EmailAuthError.INVALID_MOBILE)
        }
        // Any prior session is cleared before a new code is requested, even if the request then
        // fails.
        clearSession()
        val request = OtpRequest(OtpChannel.EMAIL, address, backend.identityPublicKey)
        val challenge = otp.request(request).getOrElse { error ->
            val reason = EmailAuthError.forRequest(failureOf(error))
            log("REQUEST_FAILED reason=$reason cause=${causeOf(error)}")
            return EmailOtpRequestResult.Failed(reason)
        }
        pending = challenge
        // Both times become whole seconds from now: a resend time 30.5 s ahead yields 30, a past
        // expiry yields 0, and anything beyond an hour yields 3600.
        return EmailOtpRequestResult.Sent(seconds(challenge.resendAfter), seconds(challenge.expiresAt))
    }

    override suspend fun verifyOtp(code: String): EmailOtpVerifyResult {
        val challenge = pending ?: return EmailOtpVerifyResult.Failed(EmailAuthError.CODE_EXPIRED)
        val buffer = code.trim().toCharArray()
        val owned = try {
            OtpCode(buffer)
        } catch (_: IllegalArgumentException) {
            return EmailOtpVerifyResult.Failed(EmailAuthError.INVALID_CODE)
        } finally {
            // The trimmed characters are zeroed whether OtpCode accepts them or throws.
            buffer.fill('\u0000')
        }
        val session = otp.verify(challenge, owned).getOrElse { error ->
            val reason = EmailAuthError.forVerify(failureOf(error))
            // Other failures keep the challenge so the user can retype the code.
            if (reason == EmailAuthError.CODE_EXPIRED || reason == EmailAuthError.ATTEMPTS_EXHAUSTED) pending = null
            log("VERIFY_FAILED reason=$reason cause=${causeOf(error)}")
            return EmailOtpVerifyResult.Failed(reason)
        }
        // The challenge is consumed before binding, so a binding failure also needs a fresh
        // request.
        pending = null
        return try {
            // An unverified email makes require throw IllegalArgumentException, which is caught by
            // the Exception branch and reported as SESSION_FAILURE.
            require(session.contacts.email == ContactVerificationStatus.VERIFIED) { "email not verified" }
            bindAccount(session)
            EmailOtpVerifyResult.Verified(session)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            log("ACCOUNT_BINDING_FAILURE class=${error.javaClass.simpleName}")
            clearSession()
            EmailOtpVerifyResult.Failed(EmailAuthError.SESSION_FAILURE)
        }
    }

    /** Whole seconds from now until [at], clamped to 0..3600. */
    private fun seconds(at: Instant): Int =
        ((at.toEpochMilliseconds() - clock.now().toEpochMilliseconds()) / 1_000L)
            .coerceIn(0L, 3_600L).toInt()

    companion object {
        // True only when both values are present, the session belongs to the bound user, and
        // SignInSource.verified accepts its contacts and email source.
        fun restorable(boundUserId: UserId?, session: VerifiedAccountSession?): Boolean =
            boundUserId != null && session != null &&
                session.userId == boundUserId &&
                SignInSource.verified(session.contacts, session.emailSource)

        // Returns null for any other onboarding reason or throwable, leaving the choice of error
        // to EmailAuthError.forRequest or forVerify.
        internal fun failureOf(error: Throwable?): CommunicationsFailure? = when (error) {
            is CommunicationsException -> error.reason
            is OnboardingException -> when (error.reason) {
                OnboardingFailure.INVALID_INPUT -> CommunicationsFailure.INVALID_INPUT
                OnboardingFailure.IDENTITY_UNAVAILABLE -> CommunicationsFailure.IDENTITY_UNAVAILABLE
                OnboardingFailure.IDENTITY_REQUIRED -> CommunicationsFailure.AUTHENTICATION_FAILED
                else -> null
            }
            else -> null
        }

        // Produces log text only, for example onboarding-INVALID_INPUT for an OnboardingException
        // with that reason.
        private fun causeOf(error: Throwable?): String = when (error) {
            is CommunicationsException -> error.reason.name
            is OnboardingException -> "onboarding-${error.reason.name}"
            null -> "none"
            else -> error.javaClass.simpleName
        }
    }
}
