package com.daldato.ui.onboarding

/** EmailSection send action that issues the email code (sendEmailCode). */
internal suspend fun sendEmailCodeAction(controller: OnboardingController) =
    controller.sendEmailCode()
