package com.daldato.ui.onboarding

/**
 * EmailOtpSignInStep action that verifies the entered email OTP.
 */
internal suspend fun verifyEmailOtpAction(controller: OnboardingController) =
    controller.verifyEmailOtp()
