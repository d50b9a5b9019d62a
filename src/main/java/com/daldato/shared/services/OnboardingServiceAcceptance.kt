/*
 * Records the signed-in user's acceptance or acknowledgement of one legal document. It first
 * checks the confirmation, then the shown version, revision and locale against the catalog, and
 * then the action type, before returning the matching history entry.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalAcceptance
import com.daldato.shared.domain.LegalAction
import com.daldato.shared.domain.LegalDocumentId
import com.daldato.shared.domain.OnboardingException
import com.daldato.shared.domain.OnboardingFailure
import java.util.UUID

internal suspend fun OnboardingService.acceptDocument(
    explicitlyConfirmed: Boolean,
    applicationVersion: String?,
    displayedVersion: String,
    displayedRevision: Long,
    displayedLocale: String,
    action: LegalAction,
    documentId: LegalDocumentId
): LegalAcceptance {
    if (!explicitlyConfirmed) throw OnboardingException(OnboardingFailure.EXPLICIT_CONFIRMATION_REQUIRED)
    // A missing application version is allowed; a given one must be 1..80 printable characters.
    require(applicationVersion == null || (applicationVersion.length in 1..80 && applicationVersion.none { it.isISOControl() }))
    val principal = principal()
    val catalog = catalog()
    // single throws if the id is missing from the catalog or appears more than once.
    val document = catalog.single { it.id == documentId }
    if (document.version != displayedVersion || document.revision != displayedRevision || document.locale != displayedLocale) {
        throw OnboardingException(OnboardingFailure.DOCUMENT_CHANGED)
    }
    // Documents that need explicit acceptance take ACCEPT, and all others take ACKNOWLEDGE.
    require(action == if (document.explicitAcceptanceRequired) LegalAction.ACCEPT else LegalAction.ACKNOWLEDGE)
    database.transaction {
        // The stored row supplies the document_key that the acceptance row references.
        val storedDocument = q.selectLegalDocuments().executeAsList().single {
            it.document_id == documentId.name && it.revision == document.revision && it.locale == document.locale
        }
        // The subject is the lowercased id name, so TERMS becomes legal:terms.
        q.insertLegalAcceptance(UUID.randomUUID().toString(), principal.userId.value, "legal:${documentId.name.lowercase()}", now().toLong(), storedDocument.document_key, action.name, applicationVersion)
    }
    // Reads back from history so the caller gets the stored record; single fails unless exactly
    // one entry matches.
    return history(principal.userId).single { it.document.id == documentId && it.document.revision == document.revision && it.document.locale == document.locale }
}
