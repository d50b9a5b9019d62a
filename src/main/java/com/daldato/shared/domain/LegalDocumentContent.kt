/*
 * Pairs a legal document's metadata with its text and a development flag.
 */
package com.daldato.shared.domain

data class LegalDocumentContent(
    val document: LegalDocument,
    val text: String,
    val development: Boolean,
)
