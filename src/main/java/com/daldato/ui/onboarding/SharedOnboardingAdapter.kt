/*
 * Adapts the shared onboarding service to the UI's OnboardingBinding by wrapping each service call
 * in a lambda, so the binding invokes the service when the UI calls one.
 */
package com.daldato.ui.onboarding

import com.daldato.shared.domain.DeviceId

/**
 * Most lambdas pass their arguments through unchanged, but accept splits the document into its id,
 * version, revision and locale. Settings is read once, when the binding is built, while state is
 * fetched on each call. The given deviceId becomes currentDevice.
 */
fun com.daldato.shared.services.OnboardingService.uiBinding(
    deviceId: DeviceId,
): OnboardingBinding = OnboardingBinding(
    state = { state() },
    saveProfile = { name, language -> saveBasicIdentity(name, language) },
    saveSetup = { choice, preferences, deleteExisting ->
        saveSetup(choice, preferences, deleteExisting)
    },
    accept = { document, action, marketingOptIn, importPeriodToken ->
        accept(
            document.id,
            document.version,
            document.revision,
            document.locale,
            action,
            marketingOptIn,
            importPeriodToken,
        )
    },
    complete = { complete() },
    confirmAndComplete = { mobile, termsV, termsR, termsL, privacyV, privacyR, privacyL, importPeriodToken ->
        confirmAndComplete(mobile, termsV, termsR, termsL, privacyV, privacyR, privacyL, importPeriodToken)
    },
    renewConsent = { termsV, termsR, termsL, privacyV, privacyR, privacyL ->
        renewConsent(termsV, termsR, termsL, privacyV, privacyR, privacyL)
    },
    settings = settings,
    currentDevice = deviceId,
    legalUrl = { id -> publicLegalUrl(id) },
)
