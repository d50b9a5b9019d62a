package com.daldato.ui.onboarding

/**
 * EmailOtpSignInStep resend action that re-requests the email OTP
 * (resendEmailOtp).
 */
internal suspend fun resendEmailOtpAction(controller: OnboardingController) =
    controller.resendEmailOtp()
