package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Stored by name in consent_records.legal_action.
 */
@Serializable
enum class LegalAction { ACCEPT, ACKNOWLEDGE }
