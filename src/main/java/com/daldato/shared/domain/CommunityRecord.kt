package com.daldato.shared.domain

import kotlinx.serialization.Serializable

/**
 * Members, join requests and invitations are keyed by [UserId.value]; [invited] maps to the
 * invitation's expiry in epoch milliseconds.
 */
@Serializable
data class CommunityRecord(
    val id: String,
    val name: String,
    val description: String?,
    val owner: UserId,
    val members: Map<String, CommunityRank> = emptyMap(),
    val subgroups: List<CommunitySubgroup> = emptyList(),
    val requests: List<CommunityJoinRequest> = emptyList(),
    val invited: Map<String, Long> = emptyMap(),
    val revision: Long = 0,
) {
    /**
     * Null when the user is not a key in members; the owner has a rank only if listed there.
     */
    fun rank(user: UserId): CommunityRank? = members[user.value]
}
