package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/** Immutable snapshot of an accepted terms and privacy consent. */
@Serializable
data class ServerConsent(
    val id: String,
    val termsVersion: String,
    val termsRevision: Long,
    val termsLocale: String,
    val privacyVersion: String,
    val privacyRevision: Long,
    val privacyLocale: String,
    val acceptedAt: Long,
    val applicationVersion: String? = null,
)
