/*
 * Lists the onboarding stages in declaration order, VERIFY to SETUP.
 */
package com.daldato.ui.onboarding

enum class OnboardingStep {
    VERIFY,
    MOBILE,
    CONFIRM,
    PROFILE,
    SETUP,
}
