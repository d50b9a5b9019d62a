/*
 * Serializable invitation record with an id, the invited user, the issuing user and a Long expiry
 * value.
 */
package com.daldato.shared.services

import com.daldato.shared.domain.UserId
import kotlinx.serialization.Serializable

@Serializable
data class CommunityInvitation(
    val id: String,
    val user: UserId,
    val issuer: UserId,
    val expiresAt: Long
)
