/*
 * Holds onboarding progress: stage, legal completeness, per-document states, first completion
 * time.
 */
package com.daldato.shared.domain

import kotlinx.datetime.Instant

/**
 * Only the first four fields are required; the rest take defaults.
 */
data class OnboardingState(
    val stage: OnboardingStage,
    val legallyComplete: Boolean,
    val documents: List<LegalDocumentState>,
    val firstCompletedAt: Instant?,
    val failure: OnboardingFailure? = null,
    val contacts: AccountContactVerification = AccountContactVerification(),
    val verifiedEmail: String? = null,
    val signInVerified: Boolean = false,
)
