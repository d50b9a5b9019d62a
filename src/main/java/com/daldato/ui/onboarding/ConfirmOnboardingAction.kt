package com.daldato.ui.onboarding

/**
 * Forwards the "confirm" tap from [ConfirmStep] to the controller.
 */
private suspend fun confirmOnboardingAction(controller: OnboardingController) =
    controller.confirmOnboarding()
