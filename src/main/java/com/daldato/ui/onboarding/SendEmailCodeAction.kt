package com.daldato.ui.onboarding

/** EmailSection send action that issues the email code (sendEmailCode). */
private suspend fun sendEmailCodeAction(controller: OnboardingController) =
    controller.sendEmailCode()
