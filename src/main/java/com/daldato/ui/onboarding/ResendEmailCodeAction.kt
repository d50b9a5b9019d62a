package com.daldato.ui.onboarding

/** EmailSection "Resend code" action (resendEmailCode). */
private suspend fun resendEmailCodeAction(controller: OnboardingController) =
    controller.resendEmailCode()
