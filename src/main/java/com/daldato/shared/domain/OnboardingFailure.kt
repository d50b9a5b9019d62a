/*
 * Lists failure reasons; an OnboardingException carries one of these and uses its constant name as
 * the exception message.
 */
package com.daldato.shared.domain

enum class OnboardingFailure {
    IDENTITY_REQUIRED,
    IDENTITY_UNAVAILABLE,
    DOCUMENTS_UNAVAILABLE,
    DOCUMENT_CHANGED,
    EXPLICIT_CONFIRMATION_REQUIRED,
    PROFILE_REQUIRED,
    SETUP_REQUIRED,
    CONSENT_REQUIRED,
    INVALID_INPUT,
    STORAGE_FAILURE
}
