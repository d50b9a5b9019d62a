/*
 * Carries the terms and privacy document versions, revisions and locales being re-accepted;
 * serializable with kotlinx.serialization.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * applicationVersion defaults to null, so decoding accepts input without it.
 */
@Serializable
data class OnboardingReconsentRequest(
    val termsVersion: String,
    val termsRevision: Long,
    val termsLocale: String,
    val privacyVersion: String,
    val privacyRevision: Long,
    val privacyLocale: String,
    val applicationVersion: String? = null,
)
