/*
 * Checks OTP requests locally, asks the backend to issue a challenge, and later verifies a code
 * and cross-checks the returned session against the backend's current session. Both operations run
 * inside onboardingResult, so each failed require becomes an INVALID_INPUT failure and a null
 * backend becomes IDENTITY_UNAVAILABLE.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.CommunicationsException
import com.daldato.shared.domain.CommunicationsFailure
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.VerifiedAccountSession

import kotlinx.datetime.Instant

class OtpApplicationService(
    internal val backend: IdentityOnboardingBackend? = null,
    internal val now: () -> Instant,
) {
    suspend fun request(request: OtpRequest): Result<OtpChallenge> = onboardingResult {
        // The identity key must be exactly 33 bytes, and the destination then needs 3 to 254
        // characters with no whitespace or control characters.
        require(request.identityPublicKey.size == 33)
        require(request.destination.length in 3..254 && request.destination.none { it.isWhitespace() || it.isISOControl() })
        when (request.channel) {
            // A mobile destination needs a plus sign and 7 to 15 digits with no leading zero, so
            // "+1234567" is the shortest one that passes.
            OtpChannel.MOBILE -> require(Regex("""\+[1-9][0-9]{6,14}""").matches(request.destination))
            OtpChannel.EMAIL -> require(Regex("""[^@\s]+@[^@\s]+\.[^@\s]+""").matches(request.destination))
            else -> Unit
        }
        val authority = backend ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        val challenge = authority.issueOtp(request).getOrThrow()
        // The issued challenge must echo the requested channel, carry an id of 1 to 256
        // characters, still be unexpired by the local clock and allow a resend no later than its
        // expiry.
        require(challenge.channel == request.channel && challenge.id.length in 1..256 && challenge.expiresAt > now() && challenge.resendAfter <= challenge.expiresAt)
        challenge
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun verify(challenge: OtpChallenge, code: OtpCode): Result<VerifiedAccountSession> = try {
        onboardingResult {
            if (challenge.expiresAt <= now()) throw CommunicationsException(CommunicationsFailure.CHALLENGE_EXPIRED)
            val authority = backend ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
            val verified = authority.verifyOtp(challenge, code).getOrThrow()
            val resolved = authority.currentVerifiedSession().getOrThrow()
                ?: throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
            // The verified result and the backend's current session must name the same user,
            // device and identity key, or the call fails as INVALID_INPUT.
            require(verified.userId == resolved.userId && verified.deviceId == resolved.deviceId && verified.identityPublicKey.contentEquals(resolved.identityPublicKey))
            // The verification time may lie at most five minutes ahead of the local clock.
            require(resolved.otpVerifiedAt.toEpochMilliseconds() <= now().toEpochMilliseconds() + 300_000 && resolved.expiresAt > now())
            resolved
        }
    } finally {
        code.clear()
    }
}
