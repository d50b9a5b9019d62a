/*
 * Reports verification as unavailable and fails every send and verify with SERVICE_UNAVAILABLE,
 * ignoring the channel, destination and code it receives.
 */
package com.daldato.ui.onboarding

internal object UnavailableVerificationService : VerificationService {
  override val isAvailable: Boolean = false

  override suspend fun sendCode(
    channel: VerificationChannel,
    destination: String,
  ): SendCodeResult = SendCodeResult.Failed(VerificationError.SERVICE_UNAVAILABLE)

  override suspend fun verifyCode(
    channel: VerificationChannel,
    destination: String,
    code: String,
  ): VerifyCodeResult = VerifyCodeResult.Failed(VerificationError.SERVICE_UNAVAILABLE)
}
