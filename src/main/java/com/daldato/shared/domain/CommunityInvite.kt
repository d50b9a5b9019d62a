/*
 * Serializable invite that names the one user being invited.
 */
package com.daldato.shared.domain

import kotlinx.serialization.Serializable

@Serializable public data class CommunityInvite(public val user: UserId)
