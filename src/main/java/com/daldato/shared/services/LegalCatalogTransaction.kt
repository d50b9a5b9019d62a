/*
 * Writes the given legal catalog into the database as a SQLDelight transaction body. Stored
 * revisions must stay unchanged, and a document's revision may never go backwards for its id and
 * locale.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.LegalDocument
import com.squareup.sqldelight.TransactionWithoutReturn
import java.util.UUID

internal class LegalCatalogTransaction(private val service: OnboardingService, private val current: List<LegalDocument>) : (TransactionWithoutReturn) -> Unit {
    override fun invoke(transaction: TransactionWithoutReturn) {
        val stored = service.q.selectLegalDocuments().executeAsList()
        current.forEach { document ->
            val published = stored.filter { it.document_id == document.id.name && it.locale == document.locale }
            // Example: with stored revisions 1 and 2, a catalog revision of 1 fails here, revision
            // 2 is compared field by field below, and revision 3 is inserted.
            require(published.none { it.revision > document.revision }) { "Legal catalog rollback" }
            // singleOrNull also throws if two stored rows share this revision.
            val revision = published.singleOrNull { it.revision == document.revision }
            if (revision != null) {
                require(
                    revision.version == document.version &&
                        revision.effective_on == document.effectiveOn.toString() &&
                        revision.public_url == document.publicUrl &&
                        revision.explicit_acceptance_required == service.flag(document.explicitAcceptanceRequired) &&
                        revision.acknowledgement_required == service.flag(document.acknowledgementRequired) &&
                        revision.minimum_revision == document.minimumRevision,
                ) { "Published legal revision changed" }
            } else {
                // A new revision must bring a version string not yet stored for this id and
                // locale.
                require(published.none { it.version == document.version })
                // A failed require above throws out of the transaction, so rows inserted for
                // earlier documents roll back too.
                service.q.insertLegalDocument(UUID.randomUUID().toString(), document.id.name, document.revision, document.version, document.effectiveOn.toString(), document.publicUrl, document.locale, service.flag(document.explicitAcceptanceRequired), service.flag(document.acknowledgementRequired), document.minimumRevision)
            }
        }
    }
}
