/*
 * Connects the onboarding VerificationService interface to the shared OTP application service.
 * sendCode requests a challenge and stores it for its channel together with the destination it was
 * sent to. verifyCode looks up that challenge, checks the destination and expiry locally, then
 * wraps the typed code and asks the service to verify it. A mutex runs one call at a time, so the
 * challenge map and lastFailure are never updated concurrently. Every failure passes through
 * failed, which records the domain failure and maps it to the coarser UI error.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.OtpChallenge
import com.daldato.shared.domain.OtpChannel
import com.daldato.shared.domain.OtpCode
import com.daldato.shared.domain.OtpRequest
import com.daldato.shared.domain.VerificationFailure
import com.daldato.shared.domain.verificationFailure
import com.daldato.shared.services.OtpApplicationService
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

internal class SharedVerificationAdapter(
  private val otp: OtpApplicationService,
  private val identityPublicKey: ByteArray,
) : VerificationService {
  override val isAvailable: Boolean = true

  var lastFailure: VerificationFailure? = null
    private set

  /**
   * Holds at most one pending challenge per channel, and a new send on a channel replaces the
   * earlier one.
   */
  private val challenges = mutableMapOf<VerificationChannel, Pair<String, OtpChallenge>>()
  private val mutex = Mutex()

  override suspend fun sendCode(
    channel: VerificationChannel,
    destination: String,
  ): SendCodeResult = mutex.withLock {
    val domainChannel = if (channel == VerificationChannel.EMAIL) OtpChannel.EMAIL else OtpChannel.MOBILE
    val request = OtpRequest(domainChannel, destination, identityPublicKey)
    // The times are converted to whole seconds from now. For example, a resendAfter 30.4 seconds
    // ahead gives 30, and times already past are clamped to 0.
    otp.request(request).fold(
      onSuccess = { challenge ->
        challenges[channel] = destination to challenge
        lastFailure = null
        val now = Clock.System.now()
        SendCodeResult.Sent(
          resendAfterSeconds = (challenge.resendAfter - now).inWholeSeconds.coerceAtLeast(0).toInt(),
          expiresInSeconds = (challenge.expiresAt - now).inWholeSeconds.coerceAtLeast(0).toInt(),
        )
      },
      onFailure = { SendCodeResult.Failed(failed(it.verificationFailure())) },
    )
  }

  override suspend fun verifyCode(
    channel: VerificationChannel,
    destination: String,
    code: String,
  ): VerifyCodeResult = mutex.withLock {
    val challenge = challenges[channel]
    // The code is rejected as invalid when no challenge exists or the challenge was sent to a
    // different destination than the one being verified.
    if (challenge == null || challenge.first != destination) {
      return@withLock VerifyCodeResult.Failed(failed(VerificationFailure.INVALID_CODE))
    }
    if (Clock.System.now() >= challenge.second.expiresAt) {
      return@withLock VerifyCodeResult.Failed(failed(VerificationFailure.EXPIRED_CODE))
    }

    val buffer = code.toCharArray()
    val otpCode = try {
      OtpCode(buffer)
    } catch (e: IllegalArgumentException) {
      return@withLock VerifyCodeResult.Failed(failed(VerificationFailure.INVALID_CODE))
    } finally {
      // Wipes the temporary char copy whether or not OtpCode accepts it.
      buffer.fill('\u0000')
    }

    val result = try {
      otp.verify(challenge.second, otpCode)
    } finally {
      // Clears the code even when verify throws.
      otpCode.clear()
    }
    result.fold(
      onSuccess = {
        challenges.remove(channel)
        lastFailure = null
        VerifyCodeResult.Verified
      },
      onFailure = { VerifyCodeResult.Failed(failed(it.verificationFailure())) },
    )
  }

  private fun failed(failure: VerificationFailure): VerificationError {
    lastFailure = failure
    return uiFailure(failure)
  }

  private fun uiFailure(failure: VerificationFailure): VerificationError = when (failure) {
    VerificationFailure.INVALID_DESTINATION -> VerificationError.INVALID_DESTINATION
    VerificationFailure.INVALID_CODE -> VerificationError.INVALID_CODE
    VerificationFailure.EXPIRED_CODE -> VerificationError.EXPIRED_CODE
    VerificationFailure.TOO_MANY_ATTEMPTS -> VerificationError.TOO_MANY_ATTEMPTS
    // Both throttling failures become one UI error, while lastFailure keeps the finer distinction.
    VerificationFailure.RATE_LIMITED, VerificationFailure.RESEND_COOLDOWN ->
      VerificationError.RATE_LIMITED
    VerificationFailure.NETWORK -> VerificationError.NETWORK
    VerificationFailure.SERVICE_UNAVAILABLE,
    VerificationFailure.CONFIGURATION_UNAVAILABLE -> VerificationError.SERVICE_UNAVAILABLE
  }
}
