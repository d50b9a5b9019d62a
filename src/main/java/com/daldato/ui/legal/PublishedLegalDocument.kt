/*
 * Holds one document's version and URL, plus optional development and bundled text.
 */
package com.daldato.ui.legal

data class PublishedLegalDocument(
    val document: LegalDocument,
    val version: String,
    val url: String,
    val developmentText: String? = null,
    val bundledText: String? = null,
)
