package com.daldato.ui.onboarding

/** EmailSection "Resend code" action (resendEmailCode). */
internal suspend fun resendEmailCodeAction(controller: OnboardingController) =
    controller.resendEmailCode()
