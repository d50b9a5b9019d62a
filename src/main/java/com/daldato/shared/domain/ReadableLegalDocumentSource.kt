package com.daldato.shared.domain

/**
 * Extends the legal document source with loading of a document's content.
 */
interface ReadableLegalDocumentSource : LegalDocumentSource {
    /**
     * Suspends while loading; failures are carried in the returned Result.
     */
    suspend fun read(id: LegalDocumentId): Result<LegalDocumentContent>
}
