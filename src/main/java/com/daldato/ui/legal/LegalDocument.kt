/*
 * Names the three documents that LegalPolicy.published and PublishedLegalDocument identify.
 */
package com.daldato.ui.legal

enum class LegalDocument { TERMS, PRIVACY, OPEN_SOURCE }
