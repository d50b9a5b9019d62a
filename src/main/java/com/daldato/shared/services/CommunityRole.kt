/*
 * Serializable enum of four community roles; the declaration order, with OWNER first, sets their
 * ordinals.
 */
package com.daldato.shared.services

import kotlinx.serialization.Serializable

@Serializable
enum class CommunityRole {
    OWNER,
    ADMIN,
    MODERATOR,
    MEMBER
}
