/*
 * Abstracts where the current legal catalog comes from.
 */
package com.daldato.shared.domain

interface LegalDocumentSource {
    /**
     * Suspends and returns the catalog inside a Result, whose failure case carries the error.
     */
    suspend fun current(): Result<LegalCatalog>
}
