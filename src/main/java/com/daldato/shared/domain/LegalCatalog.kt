/*
 * Wraps the list of legal documents in one value.
 */
package com.daldato.shared.domain

data class LegalCatalog(val documents: List<LegalDocument>)
