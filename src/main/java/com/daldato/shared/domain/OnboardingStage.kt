/*
 * Defines the onboarding stages, with COMPLETE declared last.
 */
package com.daldato.shared.domain

enum class OnboardingStage {
    OTP_VERIFICATION,
    BASIC_IDENTITY,
    SETUP_AND_AGREEMENT,
    COMPLETE,
}
