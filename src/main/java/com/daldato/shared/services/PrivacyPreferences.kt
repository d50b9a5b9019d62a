/*
 * Serializable pair of privacy toggles, both defaulting to off when absent.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
data class PrivacyPreferences(
    val readReceipts: Boolean = false,
    val showPresence: Boolean = false,
)
