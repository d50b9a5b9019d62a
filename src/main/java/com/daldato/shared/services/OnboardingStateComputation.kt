/*
 * Works out the user's onboarding stage, completion flag and per-document legal states from the
 * service's principal, its published legal catalog and locally stored progress. A failure to fetch
 * the principal or the catalog returns early with every document marked unavailable and the
 * failure's reason. After a verified sign-in, the principal's single server consent record decides
 * legal status. Otherwise, the acceptance history and local timestamps do.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.ServerConsent
import com.daldato.shared.domain.SignInSource

import kotlinx.datetime.Instant

internal suspend fun OnboardingService.computeOnboardingState(): OnboardingState {
    val principal = try {
        principal()
    } catch (failure: OnboardingException) {
        return OnboardingState(OnboardingStage.OTP_VERIFICATION, false, unavailableLegalStates(), null, failure = failure.reason)
    }
    // This is null when no row exists for this user and device, and a null row counts as no step
    // completed in every later check.
    val local = q.selectOnboarding(principal.userId.value, principal.deviceId.value).executeAsOneOrNull()
    if (!principal.contacts.allowsOnboarding) {
        return OnboardingState(
            OnboardingStage.OTP_VERIFICATION, false, unavailableLegalStates(), null,
            failure = OnboardingFailure.IDENTITY_REQUIRED, contacts = principal.contacts
        )
    }
    val catalog = try {
        catalog()
    } catch (failure: OnboardingException) {
        // Without the published documents, fall back to the locally recorded progress.
        return OnboardingState(
            if (local?.profile_completed_at == null) OnboardingStage.BASIC_IDENTITY else OnboardingStage.SETUP_AND_AGREEMENT,
            false, unavailableLegalStates(), local?.completed_at?.let(Instant::fromEpochMilliseconds), failure = failure.reason
        )
    }
    // On this path, every document is compared against the one consent record, which stores a
    // version, revision and locale for each document type.
    if (SignInSource.verified(principal.contacts, principal.emailSource)) {
        val consent = principal.consent
        val legal = catalog.map { document ->
            val current = consent.accepted(document)
            // An acceptance is built only when the consent matches, and its action depends on
            // whether the document demands explicit acceptance.
            val acceptance = if (current) {
                // accepted returns false for a null consent, so this check cannot fail here; it
                // narrows the type for the field reads below.
                checkNotNull(consent)
                LegalAcceptance(
                    consent.id, principal.userId, document,
                    if (document.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE,
                    consent.acceptedAt.let(Instant::fromEpochMilliseconds), consent.applicationVersion
                )
            } else null
            // Any consent that does not match this document yields RECONSENT_REQUIRED, while no
            // consent at all yields ACCEPTANCE_REQUIRED.
            LegalDocumentState(
                document.id, document,
                if (current) LegalStatus.ACCEPTED_CURRENT
                else if (consent != null) LegalStatus.RECONSENT_REQUIRED else LegalStatus.ACCEPTANCE_REQUIRED,
                acceptance, current
            )
        }
        // For example, terms accepted but privacy needing reconsent leaves complete false and the
        // stage at BASIC_IDENTITY, even with a verified mobile.
        val complete = legal.all { it.satisfied } &&
            principal.contacts.mobile in setOf(ContactVerificationStatus.USER_CONFIRMED, ContactVerificationStatus.VERIFIED) &&
            SignInSource.verified(principal.contacts, principal.emailSource)
        return OnboardingState(
            if (complete) OnboardingStage.COMPLETE else OnboardingStage.BASIC_IDENTITY,
            complete, legal, consent?.acceptedAt?.let(Instant::fromEpochMilliseconds),
            contacts = principal.contacts, verifiedEmail = principal.verifiedEmail, signInVerified = true
        )
    }
    // history is requested again for each catalog document.
    val legal = catalog.map { document -> legalState(document, history(principal.userId)) }
    val preferences = q.selectAccountSettings(principal.userId.value).executeAsOneOrNull()
    // The first matching rule wins. With profile and setup done and all documents satisfied but
    // completed_at null, the stage is still SETUP_AND_AGREEMENT.
    val stage = when {
        local?.profile_completed_at == null -> OnboardingStage.BASIC_IDENTITY
        preferences?.display_name.isNullOrBlank() -> OnboardingStage.BASIC_IDENTITY
        // local is non-null here because the first branch catches a null row.
        local.setup_completed_at == null -> OnboardingStage.SETUP_AND_AGREEMENT
        legal.any { !it.satisfied } || local.completed_at == null -> OnboardingStage.SETUP_AND_AGREEMENT
        else -> OnboardingStage.COMPLETE
    }
    return OnboardingState(
        stage,
        stage == OnboardingStage.COMPLETE,
        legal,
        local?.completed_at?.let(Instant::fromEpochMilliseconds),
        contacts = principal.contacts
    )
}

/**
 * Builds one unsatisfied UNAVAILABLE state for each known document id, with no document or
 * acceptance attached.
 */
private fun unavailableLegalStates() = LegalDocumentId.entries.map {
    LegalDocumentState(it, null, LegalStatus.UNAVAILABLE, null, false)
}

/**
 * Version, revision and locale must all equal the published document's, so a change in any one
 * makes the stored consent stale.
 */
private fun ServerConsent?.accepted(document: LegalDocument): Boolean = this != null &&
    when (document.id) {
        LegalDocumentId.TERMS ->
            termsVersion == document.version && termsRevision == document.revision && termsLocale == document.locale
        LegalDocumentId.PRIVACY ->
            privacyVersion == document.version && privacyRevision == document.revision && privacyLocale == document.locale
    }
