package com.daldato.ui.onboarding

/** EmailOtpSignInStep action that requests the email OTP (requestEmailOtp). */
internal suspend fun requestEmailOtpAction(controller: OnboardingController) =
    controller.requestEmailOtp()
