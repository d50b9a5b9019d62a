/*
 * Serializable record granting a capability within a scope, with an expiry time and revocation
 * flag.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

/**
 * When decoding, a missing revoked field defaults to false, meaning not revoked.
 */
@Serializable
data class ContextGrant(
    val id: String,
    val capability: CognitiveCapability,
    val scope: ContextScope,
    val enhancedAllowed: Boolean,
    val expiresAt: Long,
    val revoked: Boolean = false,
)
