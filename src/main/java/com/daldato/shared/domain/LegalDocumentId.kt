/*
 * Names which legal document is meant: terms or privacy.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable
enum class LegalDocumentId { TERMS, PRIVACY }
