/*
 * Groups the suspend operations the onboarding flow invokes, along with the account settings
 * repository and current device id it works with. Every operation reports its outcome as a Result:
 * loading and completing return an OnboardingState, accepting a legal document returns the
 * recorded LegalAcceptance, saves return Unit, and legalUrl resolves a document id to a string.
 * The two default lambdas ignore their arguments and fail with an OnboardingException carrying
 * IDENTITY_UNAVAILABLE. A binding built without them still returns that typed failure when they
 * are called.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.DeviceId
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SetupChoice

/**
 * All members are vals fixed at construction; confirmAndComplete and renewConsent are the only
 * parameters with defaults, so the caller must pass every other one.
 */
class OnboardingBinding(
    val state: suspend () -> Result<OnboardingState>,
    val saveProfile: suspend (String, LanguageCode) -> Result<Unit>,
    val saveSetup: suspend (setup: SetupChoice, preferences: AccountSetupPreferences?, publish: Boolean) -> Result<Unit>,
    val accept: suspend (
        document: LegalDocument,
        action: LegalAction,
        minorConfirmed: Boolean,
        applicationVersion: String?,
    ) -> Result<LegalAcceptance>,
    val complete: suspend () -> Result<OnboardingState>,
    val confirmAndComplete: suspend (
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String?,
    ) -> Result<OnboardingState> = { _, _, _, _, _, _, _, _ ->
        Result.failure(OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE))
    },
    val renewConsent: suspend (
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ) -> Result<OnboardingState> = { _, _, _, _, _, _ ->
        Result.failure(OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE))
    },
    val settings: AccountSettingsRepository,
    val currentDevice: DeviceId,
    val legalUrl: suspend (LegalDocumentId) -> Result<String>,
)
