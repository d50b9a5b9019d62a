/*
 * Drives one user's onboarding on this device. It verifies the signed-in identity against local
 * device records, fetches and checks legal documents, saves profile and setup choices, and
 * completes or renews consent. Most public operations run inside onboardingResult and begin with
 * principal(), which requires the remote verified session, the local device row and the crypto
 * identity key to agree before anything is written. catalog() validates the published documents
 * and stores new revisions in one transaction, and legalState() compares each document with the
 * user's acceptance history. The two repositories are handed this instance and reach storage
 * through q, flag and now.
 */
package com.daldato.shared.services

import com.daldato.shared.crypto.LibSignalMessagingProvider
import com.daldato.shared.data.db.SaatvaDatabase
import com.daldato.shared.domain.AccountSettingsRepository
import com.daldato.shared.domain.AccountSetupPreferences
import com.daldato.shared.domain.AccountStatus
import com.daldato.shared.domain.CognitiveMode
import com.daldato.shared.domain.ContactVerificationStatus
import com.daldato.shared.domain.IdentityOnboardingBackend
import com.daldato.shared.domain.LanguageCode
import com.daldato.shared.domain.LastSeenVisibility
import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAcceptanceRepository
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocument
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.LegalDocumentSource
import com.daldato.shared.domain.LegalDocumentState
import com.daldato.shared.domain.LegalStatus
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import com.daldato.shared.domain.OnboardingStage
import com.daldato.shared.domain.OnboardingState
import com.daldato.shared.domain.SetupChoice
import com.daldato.shared.domain.SignInSource
import com.daldato.shared.domain.UserId
import com.daldato.shared.domain.UserSettings
import com.daldato.shared.domain.VerifiedAccountSession

import java.util.Base64
import java.util.UUID
import java.util.concurrent.CancellationException

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Every timestamp comes from the injected now clock in epoch milliseconds, and configurationMode
 * is passed to LegalDocumentValidation for each catalog document.
 */
class OnboardingService(
    internal val database: SaatvaDatabase,
    private val trust: DeviceTrustService,
    private val crypto: LibSignalMessagingProvider,
    private val documents: LegalDocumentSource,
    private val identity: IdentityOnboardingBackend?,
    internal val now: () -> Long,
    private val configurationMode: LegalConfigurationMode = LegalConfigurationMode.PRODUCTION,
) {
    /**
     * This is a getter, so the queries object is read from the database on each access.
     */
    internal val q get() = database.saatvaDatabaseQueries
    private fun ts(): Instant = Instant.fromEpochMilliseconds(now())

    /**
     * Booleans are stored as Long 1 or 0; loadSettings reads most of them back with != 0L, but
     * read receipts only with == 1L.
     */
    internal fun flag(value: Boolean): Long = if (value) 1 else 0

    val settings: AccountSettingsRepository = OnboardingSettingsRepository(this)

    val acceptances: LegalAcceptanceRepository = OnboardingAcceptanceRepository(this)

    /**
     * The placeholder device id is rejected before the backend is contacted. A backend failure
     * becomes IDENTITY_UNAVAILABLE and a null session becomes IDENTITY_REQUIRED. Cancellation is
     * rethrown so coroutine cancellation is not turned into an onboarding failure.
     */
    internal suspend fun principal(): VerifiedAccountSession {
        if (crypto.deviceId.value == "current-device") throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
        val backend = identity ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        val session = try {
            backend.currentVerifiedSession().getOrThrow()
        } catch (cancel: CancellationException) {
            throw cancel
        } catch (failure: Exception) {
            throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        } ?: throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
        // Both the trust check and a stored device row are required; a missing row means the
        // device never joined locally.
        val local = trust.requireActive(crypto.deviceId); val row = q.selectDeviceById(crypto.deviceId.value).executeAsOneOrNull()
            ?: throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
        // The require checks throw IllegalArgumentException rather than OnboardingException, so
        // callers see a different failure type for mismatched sessions.
        require(session.userId == local.userId && session.deviceId == crypto.deviceId &&
            row.user_id == local.userId.value)
        // The stored key must equal the standard Base64 text of the session key exactly, and the
        // in-memory key is compared byte by byte.
        require(session.identityPublicKey.contentEquals(crypto.identityPublicKey()) &&
            row.identity_key_public == Base64.getEncoder().encodeToString(session.identityPublicKey))
        // The OTP verification time may lie at most five minutes ahead of the local clock.
        require(session.otpVerifiedAt.toEpochMilliseconds() <= ts().toEpochMilliseconds() + 300_000L && session.expiresAt > ts())
        if (!session.contacts.accountVerified) throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
        val account = q.selectAccountSettings(local.userId.value).executeAsOneOrNull()
        // Status is compared by enum ordinal, so reordering AccountStatus would change how stored
        // rows are read.
        require(account != null && account.status == AccountStatus.ACTIVE.ordinal.toLong())
        return session
    }

    /**
     * Rows become domain objects through valueOf and checkNotNull, so an unknown document id, an
     * unknown action or a null action throws instead of being skipped.
     */
    internal fun history(user: UserId): List<LegalAcceptance> =
        q.selectLegalHistory(user.value).executeAsList().map { row ->
            LegalAcceptance(row.consent_id, UserId(row.user_id),
                LegalDocument(LegalDocumentId.valueOf(row.document_id), row.version, row.revision,
                    LocalDate.parse(row.effective_on), row.public_url, row.locale,
                    row.explicit_acceptance_required != 0L, row.acknowledgement_required != 0L, row.minimum_revision),
                LegalAction.valueOf(checkNotNull(row.legal_action)), Instant.fromEpochMilliseconds(row.granted_at),
                row.application_version)
        }

    internal suspend fun catalog(): List<LegalDocument> = try {
        val current = documents.current().getOrThrow().documents
        // Every known document id must be published exactly once.
        require(current.map { it.id }.toSet() == LegalDocumentId.entries.toSet() &&
            current.size == LegalDocumentId.entries.size)
        // The current date is taken in UTC. A document whose effective date is already the local
        // date, but not yet the UTC date, fails the check below.
        val today = ts().toLocalDateTime(TimeZone.UTC).date
        current.forEach { document ->
            LegalDocumentValidation.validate(document, configurationMode)
            require(document.effectiveOn <= today)
        }
        // New revisions are stored inside one transaction, so a partial catalog is never stored.
        database.transaction(body = LegalCatalogTransaction(this, current))
        current
    } catch (cancel: CancellationException) {
        throw cancel
    } catch (failure: Exception) {
        // Every non-cancellation failure, including a failed require or validation, is reported as
        // DOCUMENTS_UNAVAILABLE.
        throw OnboardingException(OnboardingFailure.DOCUMENTS_UNAVAILABLE)
    }

    /**
     * single succeeds because catalog() has already checked that each id appears exactly once.
     */
    suspend fun publicLegalUrl(id: LegalDocumentId): Result<String> = onboardingResult { catalog().single { it.id == id }.publicUrl }
    /**
     * Only history for the same id and locale counts, and the entry with the highest revision is
     * used. Example with catalog revision 5 and minimumRevision 3: an accepted revision 4 gives
     * UPDATE_AVAILABLE, revision 2 gives RECONSENT_REQUIRED, and revision 6 gives UNAVAILABLE. A
     * history only in another locale gives ACCEPTANCE_REQUIRED.
     */
    internal fun legalState(document: LegalDocument, history: List<LegalAcceptance>): LegalDocumentState {
        val latest = history.filter { it.document.id == document.id && it.document.locale == document.locale }
            .maxByOrNull { it.document.revision }
        val status = when {
            latest == null -> LegalStatus.ACCEPTANCE_REQUIRED
            // This rule is checked before the revision rules, so a non-ACCEPT action forces
            // reconsent on such documents even at the current revision.
            document.explicitAcceptanceRequired && latest.action != LegalAction.ACCEPT -> LegalStatus.RECONSENT_REQUIRED
            latest.document.revision < document.minimumRevision -> LegalStatus.RECONSENT_REQUIRED
            latest.document.revision < document.revision -> LegalStatus.UPDATE_AVAILABLE
            latest.document.revision == document.revision -> LegalStatus.ACCEPTED_CURRENT
            else -> LegalStatus.UNAVAILABLE
        }
        // A document counts as satisfied only when it is accepted at the current revision or only
        // an update is available.
        return LegalDocumentState(document.id, document, status, latest,
            status == LegalStatus.ACCEPTED_CURRENT || status == LegalStatus.UPDATE_AVAILABLE)
    }

    suspend fun state(): Result<OnboardingState> = onboardingResult { computeOnboardingState() }

    suspend fun saveBasicIdentity(displayName: String, language: LanguageCode): Result<Unit> = onboardingResult {
        // The length is checked after trimming but the control-character check covers the
        // untrimmed text. "  " fails because its trimmed length is 0.
        val session = principal(); require(displayName.trim().length in 1..80 && displayName.none(Char::isISOControl))
        database.transaction(body = SaveBasicIdentityTransaction(this, session, displayName, language))
    }

    suspend fun saveSetup(choice: SetupChoice, custom: AccountSetupPreferences? = null, confirmed: Boolean): Result<Unit> = onboardingResult {
        // The action is built and invoked at once, and receives this service for its storage
        // access.
        SaveSetupAction(this, confirmed, choice, custom)()
    }

    suspend fun accept(id: LegalDocumentId, displayedVersion: String, displayedRevision: Long, displayedLocale: String,
        action: LegalAction, confirmed: Boolean, applicationVersion: String? = null): Result<LegalAcceptance> = onboardingResult {
        // The arguments are passed in a different order from accept's own parameters, so changes
        // to either signature must keep them matched.
        acceptDocument(confirmed, applicationVersion, displayedVersion, displayedRevision, displayedLocale, action, id)
    }

    suspend fun complete(): Result<OnboardingState> = onboardingResult {
        // The checks run in order: profile, setup, any failure in the state, then unsatisfied
        // documents. The first one that fails decides the error.
        val session = principal(); val state = state().getOrThrow()
        val progress = q.selectOnboarding(session.userId.value, session.deviceId.value).executeAsOneOrNull()
        // A missing progress row is reported as a missing profile.
        if (progress?.profile_completed_at == null || state.stage == OnboardingStage.BASIC_IDENTITY) throw OnboardingException(OnboardingFailure.PROFILE_REQUIRED)
        if (progress.setup_completed_at == null) throw OnboardingException(OnboardingFailure.SETUP_REQUIRED)
        state.failure?.let { throw OnboardingException(it) }
        if (state.documents.any { !it.satisfied }) throw OnboardingException(OnboardingFailure.CONSENT_REQUIRED)
        // The state is read again after the write, so the result reflects the completion just
        // stored.
        q.completeOnboarding(now(), session.userId.value, session.deviceId.value); state().getOrThrow()
    }

    suspend fun confirmAndComplete(
        mobileE164: String,
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
        applicationVersion: String? = null,
    ): Result<OnboardingState> = onboardingResult {
        val session = principal()
        require(SignInSource.verified(session.contacts, session.emailSource)) {
            "Email must be verified by an Alpha sign-in identity"
        }
        // The number must be a plus sign, a nonzero digit, then 6 to 14 more digits. "+1234567"
        // passes, while "+0123456" and "1234567" fail.
        require(Regex("\\+[1-9][0-9]{6,14}").matches(mobileE164)) { "Invalid mobile format" }
        // && binds tighter than ||, so a null version is allowed and a non-null one must be 1 to
        // 80 characters without control characters.
        require(applicationVersion == null || applicationVersion.length in 1..80 && applicationVersion.none(Char::isISOControl))
        val documents = catalog()
        val terms = documents.single { it.id == LegalDocumentId.TERMS }
        val privacy = documents.single { it.id == LegalDocumentId.PRIVACY }
        // The versions the user saw must match the current catalog exactly, so consent is never
        // sent for a document that changed after it was displayed.
        if (terms.version != termsVersion || terms.revision != termsRevision ||
            terms.locale != termsLocale
        ) {
            throw OnboardingException(OnboardingFailure.DOCUMENT_CHANGED)
        }
        if (privacy.version != privacyVersion ||
            privacy.revision != privacyRevision ||
            privacy.locale != privacyLocale
        ) {
            throw OnboardingException(OnboardingFailure.DOCUMENT_CHANGED)
        }
        val backend = identity ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        // A failed backend call is rethrown by getOrThrow as it is, without being mapped to an
        // OnboardingFailure here.
        val confirmed = backend.confirmAndCompleteOnboarding(
            mobileE164,
            termsVersion,
            termsRevision,
            termsLocale,
            privacyVersion,
            privacyRevision,
            privacyLocale,
            applicationVersion,
        ).getOrThrow()
        // The backend has the final say on legal completeness, and the state is then reread from
        // local data.
        if (!confirmed.legallyComplete) throw OnboardingException(OnboardingFailure.CONSENT_REQUIRED)
        state().getOrThrow()
    }

    suspend fun renewConsent(
        termsVersion: String,
        termsRevision: Long,
        termsLocale: String,
        privacyVersion: String,
        privacyRevision: Long,
        privacyLocale: String,
    ): Result<OnboardingState> = onboardingResult {
        val session = principal()
        // Renewal takes no mobile number, so it requires an email that passes
        // SignInSource.verified and a mobile that is already user-confirmed or verified.
        if (!SignInSource.verified(session.contacts, session.emailSource) ||
            session.contacts.mobile !in setOf(
                ContactVerificationStatus.USER_CONFIRMED,
                ContactVerificationStatus.VERIFIED,
            )
        ) {
            throw OnboardingException(OnboardingFailure.IDENTITY_REQUIRED)
        }
        val documents = catalog()
        // catalog() holds exactly one document per id, so these none checks fail on the same
        // mismatches as confirmAndComplete's direct comparisons.
        if (
            documents.none {
                it.id == LegalDocumentId.TERMS && it.version == termsVersion &&
                    it.revision == termsRevision && it.locale == termsLocale
            } ||
            documents.none {
                it.id == LegalDocumentId.PRIVACY && it.version == privacyVersion &&
                    it.revision == privacyRevision && it.locale == privacyLocale
            }
        ) {
            throw OnboardingException(OnboardingFailure.DOCUMENT_CHANGED)
        }
        val backend = identity ?: throw OnboardingException(OnboardingFailure.IDENTITY_UNAVAILABLE)
        val confirmed = backend.renewOnboardingConsent(
            termsVersion,
            termsRevision,
            termsLocale,
            privacyVersion,
            privacyRevision,
            privacyLocale,
        ).getOrThrow()
        if (!confirmed.legallyComplete) throw OnboardingException(OnboardingFailure.CONSENT_REQUIRED)
        state().getOrThrow()
    }

    suspend fun requireCompleted(): Result<Unit> = onboardingResult {
        val state = state().getOrThrow()
        // If no specific failure is recorded, CONSENT_REQUIRED is used.
        if (!state.legallyComplete) throw OnboardingException(state.failure ?: OnboardingFailure.CONSENT_REQUIRED)
    }

    /**
     * The account row must exist. Enums are rebuilt from stored ordinals, so reordering
     * LanguageCode, LastSeenVisibility or CognitiveMode changes stored meaning. With no privacy
     * row, read receipts are off and last seen is NOBODY; with no smart preference, the mode is
     * OFF.
     */
    internal fun loadSettings(user: UserId): AccountSetupPreferences {
        val row = checkNotNull(q.selectAccountSettings(user.value).executeAsOneOrNull())
        val privacy = q.selectPrivacy(user.value).executeAsOneOrNull()
        return AccountSetupPreferences(
            UserSettings(
                LanguageCode.entries[row.settings_language.toInt()], row.settings_notifications_enabled != 0L,
                row.settings_media_auto_download != 0L, row.settings_disappearing_timer_seconds?.toInt(), row.settings_theme,
                row.settings_contact_discovery_enabled != 0L, row.settings_call_notifications_enabled != 0L,
                row.settings_backup_enabled != 0L, row.settings_reduced_motion != 0L,
            ),
            privacy?.read_receipts_enabled == 1L,
            privacy?.let { LastSeenVisibility.entries[it.last_seen_visibility.toInt()] } ?: LastSeenVisibility.NOBODY,
            q.selectSmartPreference(user.value).executeAsOneOrNull()?.let { CognitiveMode.entries[it.mode.toInt()] }
                ?: CognitiveMode.OFF,
        )
    }

    internal fun saveSettings(user: UserId, prefs: AccountSetupPreferences) {
        val value = prefs.settings
        // The theme is checked against the three values the store accepts before any write.
        require(value.theme in setOf("system", "light", "dark"))
        // The disappearing-message default is limited to one year in seconds.
        val timer = value.disappearingMessagesDefault
        // null means no default. Otherwise the value must be from 1 second up to 31_536_000, which
        // is 365 × 86_400.
        require(timer == null || timer in 1..31_536_000)
        // Settings, privacy and the smart-features consent are written in one transaction, so a
        // failure leaves none of them changed.
        database.transaction {
            q.saveAccountSettings(
                value.language.ordinal.toLong(), value.theme,
                flag(value.notificationsEnabled), flag(value.mediaAutoDownload),
                value.disappearingMessagesDefault?.toLong(), flag(value.contactDiscoveryEnabled),
                flag(value.callNotificationsEnabled), flag(value.backupEnabled),
                flag(value.reducedMotion), user.value,
            )
            q.putPrivacy(user.value, prefs.lastSeenVisibility.ordinal.toLong(), flag(prefs.readReceipts))
            q.updatePrivacy(prefs.lastSeenVisibility.ordinal.toLong(), flag(prefs.readReceipts), user.value)
            val current = q.selectSmartPreference(user.value).executeAsOneOrNull()
            // A missing preference row has a null mode, which never equals an ordinal, so the
            // first save always records consent. Saving the same mode again writes nothing.
            if (current?.mode != prefs.smartFeatures.ordinal.toLong()) {
                q.revokeSmartPreference(now(), user.value)
                // Each change gets a fresh random record id under the "smart-features" scope,
                // storing the new mode's ordinal.
                q.upsertConsentRecord(
                    UUID.randomUUID().toString(), user.value, "smart-features", prefs.smartFeatures.ordinal.toLong(),
                    "[]", now(), null, 1,
                )
            }
        }
    }

}
