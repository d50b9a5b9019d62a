package com.daldato.ui.onboarding

/** EmailOtpSignInStep submit action that verifies the entered email OTP. */
private suspend fun submitEmailOtpAction(controller: OnboardingController) =
    controller.verifyEmailOtp()
