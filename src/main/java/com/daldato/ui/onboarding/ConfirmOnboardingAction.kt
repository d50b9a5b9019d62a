package com.daldato.ui.onboarding

/**
 * Forwards the "confirm" tap from [ConfirmStep] to the controller.
 */
internal suspend fun confirmOnboardingAction(controller: OnboardingController) =
    controller.confirmOnboarding()
