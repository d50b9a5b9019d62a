package com.daldato.ui.onboarding

/**
 * EmailOtpSignInStep resend action that re-requests the email OTP
 * (resendEmailOtp).
 */
private suspend fun resendEmailOtpAction(controller: OnboardingController) =
    controller.resendEmailOtp()
