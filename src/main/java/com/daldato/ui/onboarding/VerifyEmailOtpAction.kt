package com.daldato.ui.onboarding

/**
 * EmailOtpSignInStep action that verifies the entered email OTP.
 */
private suspend fun verifyEmailOtpAction(controller: OnboardingController) =
    controller.verifyEmailOtp()
